/*
 * Binds a list of route sessions to rows that show the date, start time, distance and duration,
 * and opens RoutesDetailActivity when a row is tapped. Swiping is handled by the nested
 * SimpleItemTouchHelperCallback, which passes the swiped position to onItemDismiss. That method
 * removes the row at once, asks for confirmation in a MaterialDialog and calls the delete endpoint
 * only after the positive button. An error response, a failed call or a cancelled dialog puts the
 * session back at its old position. initDialog must supply an Activity before any swipe, because
 * the dialog is built on it.
 */
package me.mapit.honda.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import me.mapit.honda.R;
import me.mapit.honda.activity.RoutesDetailActivity;
import me.mapit.honda.config.Config;
import me.mapit.honda.objects.ItemTouchHelperAdapter;
import me.mapit.honda.objects.Session;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecicleRoutesListAdapter extends RecyclerView.Adapter<RecicleRoutesListAdapter.SessionViewHolder> implements me.mapit.honda.objects.ItemTouchHelperAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy; swipes remove from it and failed deletes add back into
     * it.
     */
    private List<Session> modelList;
    private Context _context;
    /**
     * Null until initDialog is called; onItemDismiss builds its dialog on it.
     */
    private Activity _activity;
    public RecicleRoutesListAdapter(Context context, List<Session> modelList) {
        _context = context;
        inflater = LayoutInflater.from(context);
        this.modelList = modelList;
    }

    public void initDialog(Activity act){
        _activity = act;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_item_route, parent, false);
        SessionViewHolder holder = new SessionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SessionViewHolder holder, int position) {
        if (this.modelList != null) {
            final Session session = this.modelList.get(position);
            // Holders are recycled, so both branches set both icons; the else branch also clears a
            // pulsing animation that an ongoing session may have left on this holder.
            if (session.isOnGoing()){
                holder.img_marker.setImageDrawable(Config.setTint(_context.getResources().getDrawable(R.drawable.ic_location), _context.getResources().getColor(R.color.markerGreen)));
                holder.img_see_route.setImageDrawable(Config.setTint(_context.getResources().getDrawable(R.drawable.ic_add), _context.getResources().getColor(R.color.markerGreen)));
                holder.img_marker.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.fadein_fadeout));
                holder.img_see_route.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.fadein_fadeout));
            }else{
                holder.img_marker.setAnimation(null);
                holder.img_see_route.setAnimation(null);
                holder.img_marker.setImageDrawable(Config.setTint(_context.getResources().getDrawable(R.drawable.ic_location), _context.getResources().getColor(R.color.colorPrimary)));
                holder.img_see_route.setImageDrawable(Config.setTint(_context.getResources().getDrawable(R.drawable.ic_add), _context.getResources().getColor(R.color.colorPrimary)));
            }
            holder.lbl_trayecto_date.setText(session.getShortDate());
            // Start time as hours and minutes in the device time zone with a trailing "h.", e.g.
            // "14:05 h.".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm 'h.'");
            sdf.setTimeZone(TimeZone.getDefault());
            holder.lbl_trayecto_title.setText(_context.getString(R.string.lbl_trayecto) + " " + sdf.format(session.getBeginDate()));

            // 10^1, for rounding to one decimal place.
            int precision = (int) Math.pow(10, 1);

            // Either branch divides by 1000, rounds to one decimal and swaps the point for a
            // comma: 1234 gives 12.34 → 12 → "1,2 km", and 850 gives 8.5 → 9 → "0,9 km".
            if (session.getDistance() >= 1000){
                holder.lbl_trayecto_distance_value.setText((Math.round(session.getDistance()/1000.0 * precision) / (double) precision +" km").replace(".",","));
            }else{
                holder.lbl_trayecto_distance_value.setText((Math.round(session.getDistance()/1000.0 * precision) / (double) precision +" km").replace(".",","));
            }

            holder.lbl_trayecto_time_value.setText(session.getDuration());
            holder.layout_trayecto_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(_context, RoutesDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // parseInt throws if the session id is not numeric.
                    bundle.putInt("sessionId", Integer.parseInt(session.getSessionId()));
                    bundle.putBoolean("isOnGoing", session.isOnGoing());
                    // Every session in the list goes into the bundle under its id string, next to
                    // the selected id and its ongoing flag.
                    for(Session sess:modelList)
                    {
                        bundle.putSerializable(sess.getSessionId(), sess);
                    }
                    intent.putExtras(bundle);
                    _context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Looks up each view once per holder and applies the custom fonts through Config.getTextView;
     * the see-route icon's initial tint is replaced again in onBindViewHolder.
     */
    public static class SessionViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout layout_trayecto_item, layout_trayecto_delete_route;
        public TextView lbl_trayecto_title, lbl_trayecto_date, lbl_trayecto_distance_title,
                lbl_trayecto_distance_value, lbl_trayecto_time_title, lbl_trayecto_time_value, lbl_trayecto_delete_route;
        public ImageView img_marker, img_see_route;

        public SessionViewHolder(View iv) {
            super(iv);
            layout_trayecto_item = (LinearLayout)iv.findViewById(R.id.layout_trayecto_item);
            img_see_route = (ImageView)iv.findViewById(R.id.img_see_route);
            img_see_route.setImageDrawable(Config.setTint(img_see_route.getDrawable(), iv.getResources().getColor(R.color.colorPrimary)));
            lbl_trayecto_title = Config.getTextView(iv.getContext(), (TextView) iv.findViewById(R.id.lbl_trayecto_title), "proxima_nova_extracomprimida_seminegreta.otf");
            lbl_trayecto_date = Config.getTextView(iv.getContext(), (TextView) iv.findViewById(R.id.lbl_trayecto_date), "proxima_nova_extracomprimida.otf");

            lbl_trayecto_distance_title = Config.getTextView(iv.getContext(), (TextView) iv.findViewById(R.id.lbl_trayecto_distance_title), "proxima_nova_extracomprimida_seminegreta.otf");
            lbl_trayecto_distance_value = Config.getTextView(iv.getContext(), (TextView) iv.findViewById(R.id.lbl_trayecto_distance_value), "proxima_nova_extracomprimida.otf");

            lbl_trayecto_time_title = Config.getTextView(iv.getContext(), (TextView) iv.findViewById(R.id.lbl_trayecto_time_title), "proxima_nova_extracomprimida.otf");
            lbl_trayecto_time_value = Config.getTextView(iv.getContext(), (TextView) iv.findViewById(R.id.lbl_trayecto_time_value), "proxima_nova_extracomprimida.otf");
            img_marker = (ImageView)iv.findViewById(R.id.route_marker);
        }
    }

    @Override
    public int getItemCount() {
        return this.modelList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemDismiss(final int position) {
        // Kept so the row can be reinserted at the same index if the delete does not go through.
        final Session deleted = this.modelList.get(position);
        this.modelList.remove(position);
        this.notifyItemRemoved(position);

        // The row is already gone while this dialog shows; cancelling it (the negative button,
        // back or a tap outside) puts the row back.
        new MaterialDialog.Builder(_activity)
                .title(_context.getString(R.string.lbl_dialog_deleteroute_title))
                .content(_context.getString(R.string.lbl_dialog_deleteroute_body))
                .positiveText(_context.getString(R.string.dashboard_okay))
                .negativeText(_context.getString(R.string.action_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // A delete that the server refuses or that never reaches it puts the
                        // row back where it was.
                        Call<Object> call = Config.apiService.deleteRoute(Config.getPreferences(_context, "token"), "connect", Integer.parseInt(deleted.getSessionId()));
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // On success only a log line is written, and the row stays
                                // removed.
                                if (response.isSuccessful()){
                                    Log.i("DeleteRoute", "CORRECT");
                                }else{
                                    Log.e("DeleteRoute", "Response error => " + response.message());
                                    // Reinserts at the index captured when the row was swiped.
                                    modelList.add(position, deleted);
                                    notifyItemInserted(position);
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                Log.e("DeleteRoute", "Error getting response from API => " + t.getMessage());
                                modelList.add(position, deleted);
                                notifyItemInserted(position);
                            }
                        });
                    }
                }).cancelListener(new DialogInterface.OnCancelListener() {
            // The positive button dismisses the dialog without cancelling it, so after that only
            // the API callbacks can restore the row.
            @Override
            public void onCancel(DialogInterface dialog) {
                modelList.add(position, deleted);
                notifyItemInserted(position);
            }
        })   .show();


    }

    /**
     * Allows swiping to either side with dragging turned off, and hands each swiped row's adapter
     * position to onItemDismiss.
     */
    public static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final ItemTouchHelperAdapter mAdapter;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = 0;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Reached only while dragging, which the zero drag flags never allow.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

}
