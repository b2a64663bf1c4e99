/*
 * Pairs a View and a Presenter for the supervisor account. The presenter receives the View through
 * setView. The View's callbacks carry the supervisor fields that were obtained or updated, or an
 * error code and message.
 */
package me.mapit.honda.contracts

interface AccountContract {

    interface View  {
        fun onObtainedSupervisor(email: String, name: String, surname: String, phone: String)

        fun onSupervisorError(code: Int?, message: String)

        fun onUpdatedSupervisor(name: String?, surname: String?, phone: String?)

        fun onUpdatedError()
    }

    interface Presenter {

        fun setView(accountView: AccountContract.View)

        fun hasBankDetails(): Boolean

        fun getSupervisor()
        fun setSupervisor(name: String?, surname: String?, phone: String?)
        fun setEditingMode(editing: Boolean)
        fun isEditing(): Boolean
    }

}
