/*
 * Fragment with a call button and a policy link label. The call button asks for the phone call
 * permission when it is missing and otherwise starts a direct call to a fixed number, so a first
 * tap without the permission only asks for it. The link label is taken from the host activity's
 * view tree and given link styling.
 */
package me.mapit.honda.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import me.mapit.honda.R;
import me.mapit.honda.config.Config;

public class StatsInsurance extends Fragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics_insurance, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so getView returns the inflated layout here.
        this.view = getView();

        // The returned view is not kept; the call only sets up the label.
        Config.getTextView(getContext(), view.findViewById(R.id.stats_insurance_chooseinsurance), "proxima_nova_comprimida.otf");
        Button callButton = Config.getButton(getContext(), view.findViewById(R.id.stats_insurance_callbutton), "proxima_nova_comprimida_clara.otf");

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 identifies this request in the permission result callback.
                // ACTION_CALL needs CALL_PHONE to be granted before it is started.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:555555555"));
                    startActivity(callIntent);
                }
            }
        });

        // Looked up in the activity rather than in this fragment's view, so the label must already
        // be in the activity's layout when this runs.
        TextView policyTextView = getActivity().findViewById(R.id.lbl_policy_download);
        policyTextView.setLinkTextColor(Color.parseColor("#0000EE"));
        // Wrapping the text in an anchor makes it render in the link color set just above.
        policyTextView.setText(Html.fromHtml("<a href=''> " + getActivity().getResources().getString(R.string.lbl_info_choose_insurance_text1) + "</a>"));
        policyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
