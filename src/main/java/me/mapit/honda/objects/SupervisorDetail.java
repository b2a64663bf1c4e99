/*
 * Personal, contact, banking and postal data of a supervisor, held as public strings with
 * capitalised names and no behaviour.
 */
package me.mapit.honda.objects;

public class SupervisorDetail {
    public String Document;
    public String IBAN;
    public String Name;
    public String Surname;
    public String Phone;
    public String App;
    public String AddressFirstLine;
    public String AddressSecondLine;
    public String PostalCode;
    public String City;
    public String State;

}
