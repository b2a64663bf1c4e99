/*
 * Lists the maintenance plans of one container and links to updating its service information. The
 * container id and name come from the intent extras written by MaintenanceActivity. On each resume
 * it reloads the plans through the presenter, which reports back through onPlansLoaded with the
 * plan list and the last service. That last service is kept for goToUpdateService, which passes
 * its id and pending status to UpdateServiceActivity.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.Presenters.MaintenancePlanPresenter
import me.mapit.honda.R
import me.mapit.honda.adapters.ServiceAdapter
import me.mapit.honda.config.Config
import me.mapit.honda.contracts.MaintenancePlanContract
import me.mapit.honda.objects.Service
import me.mapit.honda.objects.ServiceV1
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.Dialogs

class MaintenancePlanActivity : AppCompatActivity(), MaintenancePlanContract.View {
    @Inject
    lateinit var presenter: MaintenancePlanPresenter
    lateinit var containerId : String
    /**
     * Stays null until onPlansLoaded runs, and may be null even after that.
     */
    var lastService: Service? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance_plan)
        (application as App).component.inject(this)
        ActivityHelper.sendFirebaseEvent(this, "OPEN_ACTIVITY_MAINTENANCE_PLAN", Config.selectedContainerId, "OPEN_ACTIVITY")
        presenter.setView(this)
        findViewById<AppCompatImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener { finish() }
    }

    public override fun onResume() {
        super.onResume()

        //        Set title
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.maint_plan_toolbar_title)
        findViewById<TextView>(R.id.txt_step_title).text = getString(R.string.maint_plan_title)
        findViewById<TextView>(R.id.txt_step_instruction).text = getString(R.string.maint_plan_instruction)

        // Read again on every resume, from the intent extras set by MaintenanceActivity.
        containerId = intent.getStringExtra("containerId")
        val containerName = intent.getStringExtra("containerName")
        findViewById<TextView>(R.id.txt_container_name).text = containerName
        findViewById<ImageView>(R.id.img_update_km).setOnClickListener { this.goToUpdateService() }
        findViewById<Button>(R.id.btn_update_info).setOnClickListener { this.goToUpdateService() }

        // Plans are reloaded on every resume, so returning from UpdateServiceActivity shows fresh
        // data.
        setLoading(true)
        presenter.loadPlans(containerId)
    }

    private fun goToUpdateService() {
        val updateServiceIntent = Intent(this, UpdateServiceActivity::class.java)
        updateServiceIntent.putExtra("containerId", containerId)
        updateServiceIntent.putExtra("serviceId", lastService?.id)
        // servicePending is true for PENDING, ACCEPTED or PROGRAMMED requests; with no last
        // service, serviceId is null and servicePending is false.
        updateServiceIntent.putExtra("servicePending", (lastService?.request?.state == "PENDING" || lastService?.request?.state == "ACCEPTED" || lastService?.request?.state == "PROGRAMMED"))
        startActivity(updateServiceIntent)
    }

    override fun onPlansLoaded(plans: List<ServiceV1>, lastService: Service?) {
        setLoading(false)
        // Stored before the empty check, so the update screens still receive it when no plans are
        // returned.
        this.lastService = lastService

        // An empty plan list shows the generic error dialog and leaves the list view unfilled.
        if (plans.isEmpty()) {
            Dialogs.showGenericErrorDialog(this)
        } else {
            val mLayoutManager = LinearLayoutManager(this)
            val mServiceAdapter = ServiceAdapter(plans)

            val serviceList = findViewById<RecyclerView>(R.id.rv_services)
            // A new adapter is attached each time plans load, replacing any previous one.
            serviceList.setHasFixedSize(true)
            serviceList.layoutManager = mLayoutManager
            serviceList.adapter = mServiceAdapter
        }
    }

    override fun setLoading(isLoading: Boolean) {
        ActivityHelper.setLoading(isLoading, this)
    }
}
