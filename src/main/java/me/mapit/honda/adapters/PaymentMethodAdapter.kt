/*
 * Lists payment methods in a RecyclerView while the presenter owns the data: it gives the row
 * count and fills each row, and every holder also receives the presenter.
 */
package me.mapit.honda.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.mapit.honda.R
import me.mapit.honda.contracts.PaymentSelectionContract

class PaymentMethodAdapter(

        private val presenter:PaymentSelectionContract.Presenter) : RecyclerView.Adapter<PaymentMethodViewHolder>(){



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_payment_method, parent, false)
        return PaymentMethodViewHolder(rowView,presenter)
    }

    override fun getItemCount(): Int {
        return presenter.getPaymentMethodsCount()
    }

    /**
     * Binding is delegated to the presenter by position, so the holder shows whatever the
     * presenter sets on it.
     */
    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        presenter.onBindRepositoryRowViewAtPosition(position,holder)


    }
}
