/*
 * Shows the next-service counter for the container whose id comes in the host activity's intent as
 * the string extra containerId. onActivityCreated binds views and fonts, hooks the back button of
 * the toolbar found in the parent layout to switch between the base and create-request panels,
 * starts the frame-animation loader, and calls loadData when the extra is present. loadData
 * fetches revision data through Config.apiService and fills the pie chart, animated progress bar
 * and labels, or shows the empty layout on no data or an error. A failed call opens loadDialog,
 * whose positive button runs loadData again; the contact button sends a separate contact request.
 */
package me.mapit.honda.activity;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.mapit.honda.R;
import me.mapit.honda.adapters.CustomChartCanvas;
import me.mapit.honda.config.Config;
import me.mapit.honda.objects.Service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatsCounter extends Fragment {

    private TextView lbl_reviewCounter;
    private TextView lbl_reviewTime;
    private TextView lbl_concessionair;
    private TextView lbl_concessionairName;
    private Button lbl_concessionairButton;
    private TextView lbl_concessionairContact;
    private TextView lbl_nextRevision;

    /**
     * Replaced on every successful load and started only by mostrarProgress; stays null until the
     * first response with data.
     */
    private ObjectAnimator anim;
    /**
     * Root view cached in onActivityCreated; loadData's callback finds the pie chart through it,
     * so it must be set before any load.
     */
    private View view;

    /**
     * layout_counter and layout_counter_empty are kept mutually exclusive: every branch of
     * loadData shows one and hides the other, so a reload after an empty result brings the counter
     * back.
     */
    private LinearLayout layout_counter;
    private RelativeLayout layout_counter_empty;
    private Button btn_reload;
    private ScrollView layout_base;
    private LinearLayout layout_create_request;
    private ImageView btn_contact_taller;

    private Toolbar toolbar;

    private RelativeLayout rl_loader;
    private ImageView animImageView;

    private TextView lbl_percentage_chart;

    private ProgressBar miprogress;
    public StatsCounter() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics_counter, container, false);
    }

    /**
     * Plays whatever anim loadData last assigned over 5000 ms, slowing toward the end; called
     * before any assignment it would throw NullPointerException.
     */
    private void mostrarProgress() {
        anim.setDuration(5000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Reads the toolbar field, so it runs only after onActivityCreated has found it.
     * setOnClickListener replaces any listener already on that back button view.
     */
    private void setupToolbar() {
        final ImageView btnBack = (ImageView) toolbar.findViewById(com.mapitapp.R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from the create-request panel shows the base layout again; from the base
                // layout it leaves the screen.
                if (layout_base.getVisibility() != View.VISIBLE) {
                    layout_create_request.setVisibility(View.GONE);
                    layout_base.setVisibility(View.VISIBLE);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onCreateView, so getView returns the layout inflated there
        // rather than null.
        view =getView();
        layout_base = (ScrollView) view.findViewById(R.id.layout_base);
        layout_create_request = (LinearLayout) view.findViewById(R.id.layout_create_request);


        // Requires the fragment's view to sit directly inside a RelativeLayout that also holds the
        // toolbar; another parent type throws ClassCastException, and a missing toolbar fails in
        // setupToolbar.
        RelativeLayout parent = (RelativeLayout) view.getParent();
        toolbar = (Toolbar) parent.findViewById(com.mapitapp.R.id.toolbar);
        setupToolbar();

        TextView lbl_request_taller_info1 = (TextView)  view.findViewById(R.id.lbl_request_taller_info1);
        TextView lbl_request_taller_info2 = (TextView)  view.findViewById(R.id.lbl_request_taller_info2);
        TextView lbl_request_taller_info3 = (TextView)  view.findViewById(R.id.lbl_request_taller_info3);

        TextView lbl_request_taller_name = (TextView)  view.findViewById(R.id.lbl_request_taller_name);
        TextView lbl_request_day = (TextView)  view.findViewById(R.id.lbl_request_day);
        TextView lbl_request_horario = (TextView)  view.findViewById(R.id.lbl_request_horario);

        Button btn_start_create_request = (Button)  view.findViewById(R.id.btn_start_create_request);


        // Config.getTextView gets each label with a font file name; its return value is ignored
        // here but reassigned for the three fields further down.
        Config.getTextView(getActivity(),lbl_request_taller_info1,"proxima_nova_extracomprimida_clara.otf");
        Config.getTextView(getActivity(),lbl_request_taller_info2,"proxima_nova_extracomprimida_clara.otf");
        Config.getTextView(getActivity(),lbl_request_taller_info3,"proxima_nova_extracomprimida_clara.otf");

        Config.getTextView(getActivity(),lbl_request_taller_name,"proxima_nova_extracomprimida_seminegreta.otf");
        Config.getTextView(getActivity(),lbl_request_day,"proxima_nova_extracomprimida_seminegreta.otf");
        Config.getTextView(getActivity(),lbl_request_horario,"proxima_nova_extracomprimida_seminegreta.otf");

        lbl_nextRevision = (TextView) view.findViewById(R.id.stats_nextReview);
        lbl_reviewCounter = (TextView) view.findViewById(R.id.stats_review_counter);
        btn_contact_taller = (ImageView) view.findViewById(R.id.btn_contact_taller);

        miprogress = (ProgressBar) view.findViewById(R.id.progressBar2);
        lbl_percentage_chart = (TextView) view.findViewById(R.id.lbl_percentage_chart);

        lbl_reviewCounter = Config.getTextView(getActivity(),lbl_reviewCounter,"proxima_nova_extracomprimida_seminegreta.otf");
        lbl_nextRevision = Config.getTextView(getActivity(),lbl_nextRevision,"proxima_nova_extracomprimida.otf");
        lbl_percentage_chart = Config.getTextView(getActivity(),lbl_percentage_chart,"proxima_nova_extracomprimida_seminegreta.otf");

        TextView lbl_percentage_chart2 = (TextView) view.findViewById(R.id.lbl_percentage_chart2);

        Config.getTextView(getActivity(),lbl_percentage_chart2,"proxima_nova_extracomprimida_seminegreta.otf");

        // Opens the create-request panel in place of the base layout; the toolbar back button in
        // setupToolbar reverses this swap.
        btn_start_create_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_create_request.setVisibility(View.VISIBLE);
                layout_base.setVisibility(View.GONE);
            }
        });


        btn_contact_taller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same containerId rule as loadData. The confirmation dialog appears
                // only on a successful response while the fragment is attached; failures are only
                // logged.
                if (getActivity().getIntent().getExtras()==null || getActivity().getIntent().getExtras().getString("containerId","").equals("")){
                    return;
                }
                // The extra is parsed to an int, so "42" becomes 42, and sent with the stored
                // token and the constant "connect"; a non-numeric extra throws
                // NumberFormatException before any request.
                Call<ResponseBody> call = Config.apiService.getContact(Config.getPreferences(getContext(),"token"), "connect", Integer.valueOf(getActivity().getIntent().getExtras().getString("containerId","")));
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The response may arrive after the fragment is detached; isAdded keeps
                        // getActivity and getResources from being used then.
                        if(response.isSuccessful() && isAdded()){
                            new MaterialDialog.Builder(getActivity())
                                    .title("")
                                    .content(getResources().getString(R.string.lbl_contacto_dealer))
                                    .positiveText(getResources().getString(R.string.dashboard_okay))
                                    .negativeText(getResources().getString(R.string.action_cancel))
                                    .show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("Stats","Error while getting response from API => "+t.getMessage());
                    }
                });

            }
        });

        layout_counter = (LinearLayout)  view.findViewById(R.id.layout_counter);
        layout_counter_empty = (RelativeLayout)  view.findViewById(R.id.layout_counter_gone);

        // Reload Button
        btn_reload = (Button) view.findViewById(R.id.stats_button_reload);

        // Loader overlay: loadData shows it before the request and every response path hides it.
        rl_loader = (RelativeLayout) view.findViewById(com.mapitapp.R.id.loader);

        animImageView=(ImageView) view.findViewById(com.mapitapp.R.id.iv_animation);
        // The animation starts in a posted Runnable, so it runs from the message queue after
        // onActivityCreated returns, once the background set here is in place.
        animImageView.setBackgroundResource(R.drawable.loader_anim);
       animImageView.post(new Runnable() {
            public void run() {
                AnimationDrawable frameAnimation = (AnimationDrawable) animImageView.getBackground();
                frameAnimation.start();
            }
        });

        // Reload simply reruns loadData, so it also does nothing when the containerId extra is
        // absent or empty.
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        super.onResume();
        //Retrieve containerId from intent (if the activity was not launched with a null bundle)
        if (getActivity().getIntent().getExtras()!=null && !getActivity().getIntent().getExtras().getString("containerId","").equals("")){
            // This check covers only the first load. loadData, which the reload button and the
            // retry dialog call directly, makes the same check itself.
            loadData();
        } else {
            Log.d("DeviceActivity", "Bundle is null :(");
        }
    }

    /*Entran acá cuando se llama el método loadDialog en el callback del onFailure del retrofit Call*/
    public void loadDialog(final String function){

        // Needs an attached activity for the builder and resources; the only caller in this class
        // checks isAdded first.
        new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.dialog_reload_title))
                .content(getResources().getString(R.string.dialog_reload_desc))
                .positiveText(getResources().getString(R.string.dashboard_okay))
                .negativeText(getResources().getString(R.string.action_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the exact string "graphics" reloads; any other name closes the
                        // dialog without doing anything.
                        switch (function){
                            case "graphics":
                                loadData();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Does nothing without a "containerId" extra. A non-numeric value makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void loadData(){
        if (getActivity().getIntent().getExtras()==null || getActivity().getIntent().getExtras().getString("containerId","").equals("")){
            return;
        }
        // Shown before enqueuing so the loader covers the whole request.
        rl_loader.setVisibility(View.VISIBLE);
        Call<Service> call = Config.apiService.getRevision(Config.getPreferences(getContext(),"token"), "connect", Integer.valueOf(getActivity().getIntent().getExtras().getString("containerId","")));
        call.enqueue(new Callback<Service>() {
            @Override
            public void onResponse(Call<Service> call, Response<Service> response) {
                if (response.isSuccessful()) {
                    /*Accedemos a id only to know if there´s information for that container*/
                    if(response.body().getId()==null){
                        layout_counter_empty.setVisibility(View.VISIBLE);
                        layout_counter.setVisibility(View.GONE);
                    }else{
                        // Reached only when the body has an id. The label shows getNextService
                        // with a KM suffix, so 1500 gives "1500 KM".
                        int prevision= response.body().getPrevision();
                        lbl_reviewCounter.setText(response.body().getNextService()+" KM");

                        CustomChartCanvas pie = (CustomChartCanvas) view.findViewById(R.id.Pie);
                        // The percentage drives both views: the pie gets it as a float, and the
                        // progress bar animates from 0 to ten times it, so 37.5 becomes 375.
                        pie.setNewValue(Float.valueOf(response.body().getPercentage()));

                        anim = ObjectAnimator.ofInt(miprogress, "progress", 0,(int)(Float.valueOf(response.body().getPercentage())*10));

                        mostrarProgress();

                        // Only the magnitude is shown: a prevision of -250 and one of 250 both
                        // display "250".
                        lbl_percentage_chart.setText(String.valueOf(Math.abs(prevision)));
                        layout_counter_empty.setVisibility(View.GONE);
                        layout_counter.setVisibility(View.VISIBLE);
                    }
                    rl_loader.setVisibility(View.GONE);
                } else {
                    // An error status shows the same empty layout as a body without an id and only
                    // logs the message.
                    layout_counter_empty.setVisibility(View.VISIBLE);
                    layout_counter.setVisibility(View.GONE);
                    rl_loader.setVisibility(View.GONE);
                    Log.e("StatsCounter", "Error getting response => " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Service> call, Throwable t) {
                layout_counter_empty.setVisibility(View.VISIBLE);
                layout_counter.setVisibility(View.GONE);
                rl_loader.setVisibility(View.GONE);
                Log.e("StatsCounter", "Error getting info from the API => " + t.getMessage());
                // Only a failed call offers a retry, while the fragment is attached. "graphics" is
                // the name that loadDialog maps back to loadData.
                if (isAdded()) {
                    loadDialog("graphics");
                }
            }
        });
    }
}
