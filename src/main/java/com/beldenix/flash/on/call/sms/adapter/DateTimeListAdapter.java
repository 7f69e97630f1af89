/*
 * Shows stored date/time ranges as cards in a RecyclerView. Each card shows the start time and
 * date with "Time: " and "Date: " prefixes and the end time and date without them. A click on a
 * card goes through its ViewHolder to one OnItemClickListener held in a static field. Since the
 * field is static, the listener set last on any instance receives clicks from the cards of every
 * instance. The constructor opens a DBHandler and reads all its rows when the adapter is built.
 */
package com.beldenix.flash.on.call.sms.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.database.DBHandler;
import com.beldenix.flash.on.call.sms.model.DateTimeModel;

import java.util.ArrayList;
import java.util.List;

public class DateTimeListAdapter extends RecyclerView.Adapter<DateTimeListAdapter.ViewHolder> {
    private ArrayList<DateTimeModel> modelArrayList;
    private Context mContext;
    DBHandler dbHandler;
    private List<DateTimeModel> listDeleteItem;
    public static int positionDeleted;
    /**
     * Static so the static ViewHolder class can reach it without a reference to the adapter.
     */
    private static OnItemClickListener mItemClickListener;


    public DateTimeListAdapter(Context context, ArrayList<DateTimeModel> model) {
        mContext = context;
        modelArrayList = model;
        dbHandler = new DBHandler(mContext);
        // All rows are read on the thread that builds the adapter.
        listDeleteItem = dbHandler.getAllRows();
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DateTimeModel values = modelArrayList.get(position);
        holder.timeFrom.setText("Time: " + values.getTimeFrom());
        holder.timeTo.setText(values.getTimeTo());
        holder.dateFrom.setText("Date: " + values.getDateFrom());
        holder.dateTo.setText(values.getDateTo());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the card layout params from the
        // RecyclerView without adding it to the parent, which RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        //view holder instance variable
        protected TextView timeFrom, timeTo, dateFrom, dateTo;
        protected CardView cardView;


        public ViewHolder(View itemView) {
            super(itemView);

            timeFrom = itemView.findViewById(R.id.time_from);
            timeTo = itemView.findViewById(R.id.time_to);
            dateFrom = itemView.findViewById(R.id.date_from);
            dateTo = itemView.findViewById(R.id.date_to);
            cardView = itemView.findViewById(R.id.card_view);
            // Only the card is clickable through this holder, so taps outside it report nothing.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // With no listener set, a click is ignored.
            if (mItemClickListener != null) {
                // Reports the whole row view together with this holder's position in the adapter
                // at the time of the click.
                mItemClickListener.onItemClick(itemView, getPosition());


            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Writes the static field, replacing the listener for all instances.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


}
