package me.mapit.honda.ObjectsKotlin

//this will take the token of the supervisor

data class SupervisorToken(var token: String)
