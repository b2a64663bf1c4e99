package me.mapit.honda.activity

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.ObjectsKotlin.SupervisorSource
import me.mapit.honda.Presenters.PaymentSelectionPresenter
import me.mapit.honda.R
import me.mapit.honda.adapters.PaymentMethodAdapter
import me.mapit.honda.config.Config
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.PaymentSelectionContract
import me.mapit.honda.di.PaymentSelectionModule
import me.mapit.honda.services.Api
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.ApiUtil

/**
 * Lists the supervisor's payment sources; each row marks its source as default or deletes it
 * through the presenter, and "add" opens PaymentActivity for a result.
 */
class PaymentSelectionActivity : AppCompatActivity(), PaymentSelectionContract.View {

    @Inject
    lateinit var presenter: PaymentSelectionPresenter

    @Inject
    lateinit var api: Api

    @Inject
    lateinit var prefs: SharedPreferences

    private lateinit var adapter: PaymentMethodAdapter
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_selection)

        (application as App).component.paymentSelectionComponentBuilder()
                .paymentSelectionModule(PaymentSelectionModule(this))
                .build()
                .inject(this)
        // setView must come before any other presenter call.
        presenter.setView(this)

        Config.getTextView(this, findViewById(R.id.toolbar_title), "proxima_nova_extracomprimida_seminegreta.otf").text =
                getString(R.string.payment_methods_title)
        findViewById<View>(R.id.btn_back).setOnClickListener { onBackPressed() }

        adapter = PaymentMethodAdapter(presenter)
        list = findViewById(R.id.rv_payment_methods)
        list.layoutManager = LinearLayoutManager(this)

        findViewById<Button>(R.id.btn_add_payment_method).setOnClickListener {
            startActivityForResult(Intent(this, PaymentActivity::class.java), ADD_PAYMENT_METHOD_REQUEST)
        }

        val animation = findViewById<ImageView>(R.id.iv_animation)
        animation.setBackgroundResource(R.drawable.loader_anim)
        animation.post { (animation.background as AnimationDrawable).start() }

        // The sources come with the supervisor, so it is fetched afresh before the list is shown.
        setLoading(true)
        ApiUtil.subscribe(api.getSupervisorRx(prefs.getString("token", "")),
                { supervisor ->
                    GlobalScope.currentUser = supervisor
                    setLoading(false)
                    presenter.loadUser(supervisor)
                },
                {
                    setLoading(false)
                    Toast.makeText(this, R.string.default_error_toast, Toast.LENGTH_LONG).show()
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PAYMENT_METHOD_REQUEST) {
            presenter.addPaymentMethodResult(resultCode)
        }
    }

    override fun setLoading(isLoading: Boolean) {
        ActivityHelper.setLoading(isLoading, this)
    }

    override fun onSourcesLoaded(sources: List<SupervisorSource>) {
        findViewById<TextView>(R.id.lbl_payment_methods_empty).visibility =
                if (sources.isEmpty()) View.VISIBLE else View.GONE
        // The adapter counts through the presenter, which has no user until the first loadUser.
        if (list.adapter == null) list.adapter = adapter else adapter.notifyDataSetChanged()
    }

    override fun onPaymentMethodAdded(success: Boolean) {
        val message = if (success) R.string.payment_method_added else R.string.payment_method_not_added
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val ADD_PAYMENT_METHOD_REQUEST = 4301
    }
}
