/*
 * Fragment for one pager page: newInstance stores a colour and a page index in the arguments,
 * onCreate reads them back, and onCreateView inflates a layout with two step panels, fills three
 * legend texts and shows the panel that matches the index. Each legend is HTML built from a
 * coloured label and its description. Retain-instance keeps the same fragment object across
 * configuration changes.
 */
package me.mapit.honda.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.mapit.honda.R;

public class SliderFragment extends Fragment {
    private static final String BACKGROUND_COLOR = "color";
    private static final String INDEX = "index";
    private int color;
    private int index;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so values
     * travel in the arguments bundle.
     */
    public SliderFragment() {}

    public static SliderFragment newInstance(int color, int index) {

        SliderFragment frag = new SliderFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(BACKGROUND_COLOR, color);
        bundle.putInt(INDEX, index);

        frag.setArguments(bundle);
        frag.setRetainInstance(true);

        return frag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults are gray and -1, and index -1 matches neither branch in
        // onCreateView.
        color = getArguments() != null ? getArguments().getInt(BACKGROUND_COLOR) : Color.GRAY;
        index = getArguments() != null ? getArguments().getInt(INDEX) : -1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.viewpager_layout, container, false);
        RelativeLayout layoutStep1 = (RelativeLayout)rootView.findViewById(R.id.fragment_layout_step1);
        RelativeLayout layoutStep2 = (RelativeLayout)rootView.findViewById(R.id.fragment_layout_step2);
        TextView tv1 = (TextView)rootView.findViewById(R.id.dashboard_points_tv);
        TextView tv2 = (TextView)rootView.findViewById(R.id.dashboard_points_tv2);
        TextView tv3 = (TextView)rootView.findViewById(R.id.dashboard_points_tv3);

        // Each string resource gets the matching colour int as its format argument.
        String green = rootView.getResources().getString(R.string.color_green, rootView.getResources().getColor(R.color.markerGreen));
        String yellow = rootView.getResources().getString(R.string.color_yellow, rootView.getResources().getColor(R.color.markerYellow));
        String red = rootView.getResources().getString(R.string.color_red, rootView.getResources().getColor(R.color.markerRed));

        // The font colours are fixed hex values in the markup, separate from the colour resources
        // read above.
        tv1.setText(Html.fromHtml("<font color='#487F43'>" + green + "</font> " + rootView.getResources().getString(R.string.green_desc)));
        tv2.setText(Html.fromHtml("<font color='#DA912E'>" + yellow + "</font> " + rootView.getResources().getString(R.string.yellow_desc)));
        tv3.setText(Html.fromHtml("<font color='#BC1D2F'>" + red + "</font> " + rootView.getResources().getString(R.string.red_desc)));




        // This runs before layout, so the logged height is normally 0.
        Log.d("Slider", layoutStep2.getHeight()+"");
        // Index 0 shows only step 1 and index 1 only step 2; any other index leaves both as the
        // layout declares them.
        if(index == 0 )
        {
            layoutStep1.setVisibility(View.VISIBLE);
            layoutStep2.setVisibility(View.GONE);
        }
        else if(index == 1 )
        {
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.VISIBLE);
        }

        return rootView;
    }


}
