/*
 * Shows a list of surf forecast rows, one per appended ReportEntry, where a tap on a row animates
 * it open to its full measured height or shut to the height of its main section. Row indices of
 * open rows are kept in one list that both the click handler and binding read, so a recycled row
 * is sized to match its new index. Binding fills texts, rotates the direction arrows, sizes the
 * three swell bars from the screen width, shows a sun or moon icon from the hour and
 * sunrise/sunset limits, and shows each extra swell block only when its size is not "0". Only
 * appending is offered, so stored indices keep naming the same entries.
 */
package net.sydavik.wavesreport.swelltables;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.ReportEntry;

public class SwellTableRecyclerViewAdapter extends RecyclerView.Adapter<SwellTableRecyclerViewAdapter.SwellRowViewHolder> {

    /**
     * Entries in display order; an adapter position is an index into this list.
     */
    private ArrayList<ReportEntry> mDataset = new ArrayList<>();
    /**
     * Adapter positions of rows currently shown open; the click handler adds and removes values,
     * and binding reads them.
     */
    private ArrayList<Integer> mExpandedPositions = new ArrayList<>();

    boolean markImportantPosition = false;

    /**
     * Row that gets the visible marker in binding and starts out open; -1 matches no row.
     */
    int importantPosition = -1;

    MainActivity mActivity;

    /**
     * Inclusive hour limits for the sun icon; e.g. with 7 and 21, hours 7 through 21 show the sun
     * and hour 22 shows the moon.
     */
    int sunrise = 7;
    int sunset = 21;

    public SwellTableRecyclerViewAdapter(boolean markImportantPosition, int importantPosition, MainActivity activity) {
        this.markImportantPosition = markImportantPosition;
        this.importantPosition = importantPosition;
        // With the default -1 this adds a value that no row index can match.
        mExpandedPositions.add(importantPosition);
        this.mActivity = activity;
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen keep their icon until
     * rebound.
     */
    public void setSunsetHour(int hour){
        this.sunset = hour;
    }

    public void setSunriseHour(int hour){
        this.sunrise = hour;
    }

    private boolean isExpanded(int position) {
        return mExpandedPositions.contains(position);
    }


    /**
     * Grows v to the height it reports when measured with no limits, either at once or over 200
     * ms.
     */
    public static void expand(final View v, boolean animate) {
        // UNSPECIFIED for both sides lets the view report its full natural height, hidden blocks
        // excluded, rather than its current size.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int actualheight = v.getHeight();
        final int targetHeight = v.getMeasuredHeight();
        // Already at full height, so there is nothing to change and no animation is started.
        if (actualheight == targetHeight) {
            return;
        }

        if (!animate) {
            // Sets only the layout params; the caller's layout pass, as during binding, applies
            // the new height.
            v.getLayoutParams().height = targetHeight;
        } else {
            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Linear step from the start height; e.g. from 100 to 300 px at time 0.5 gives
                    // 100 + 200 × 0.5 = 200. At time 1 the exact target is set so rounding by the
                    // int cast leaves no gap.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? targetHeight
                            : actualheight + (int) ((targetHeight - actualheight) * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            anim.setDuration(200);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            v.startAnimation(anim);
        }
    }


    /**
     * Shrinks v to the natural height of its main_linearlayout child, so only the main section of
     * the row stays visible.
     */
    public static void collapse(final View v, boolean animate) {
        // The row layout must contain main_linearlayout; the target height is taken from that
        // child, not from v itself.
        final LinearLayout mainLinearLayout = v.findViewById(R.id.main_linearlayout);
        mainLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int actualheight = v.getHeight();
        final int targetHeight = mainLinearLayout.getMeasuredHeight();

        if (actualheight == targetHeight) {
            return;
        }

        if (!animate) {
            v.getLayoutParams().height = targetHeight;
        } else {
            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Counts down from the start height; e.g. from 300 to 100 px at time 0.25
                    // gives 100 + 200 × 0.75 = 250, and time 1 sets exactly 100.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? targetHeight
                            : targetHeight + (int) ((actualheight - targetHeight) * (1 - interpolatedTime));
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            anim.setDuration(200);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            v.startAnimation(anim);
        }
    }

    @Override
    public SwellTableRecyclerViewAdapter.SwellRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        SwellTableRecyclerViewAdapter.SwellRowViewHolder viewHolder;

        itemView = LayoutInflater.from(parent.getContext())
                           .inflate(R.layout.porttables_swelllist_row_layout, parent, false);
        viewHolder = new SwellTableRecyclerViewAdapter.SwellRowViewHolder(itemView, true);
        // Each holder gets its own listener, which reads the holder's current position at click
        // time so the state follows the row even after recycling.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Boxed as Integer so that remove below calls remove(Object) and drops the value
                // pos, not the element at index pos.
                Integer pos = viewHolder.getAdapterPosition();
                // The open state and the list are updated together; the contains check before
                // adding keeps each position in the list at most once.
                if (isExpanded(pos)) {
                    collapse(viewHolder.itemView, true);
                    mExpandedPositions.remove(pos);
                } else {
                    expand(viewHolder.itemView, true);
                    mExpandedPositions.add(pos);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SwellTableRecyclerViewAdapter.SwellRowViewHolder viewHolder, int position) {
        String period;

        // Binding only runs for indices inside the list.
        if (position < getItemCount()) {
            if (position == importantPosition){
                viewHolder.importantMarker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.importantMarker.setVisibility(View.GONE);
            }

            ReportEntry entry = mDataset.get(position);
            // Both limits are inclusive and compared within one day, with no wrap past midnight.
            if (entry.getHourOfDay()>=this.sunrise && entry.getHourOfDay()<=this.sunset) {
                viewHolder.dayTimeImage.setImageDrawable(mActivity.getImage("ic_white_balance_sunny_black_24dp"));
            } else {
                viewHolder.dayTimeImage.setImageDrawable(mActivity.getImage("ic_weather_night_black_24dp"));
            }

            // Period text is built before the others and set below with the main swell values.
            period = mActivity.getString(R.string.units_format_tpseconds, entry.getTotalTP());

            viewHolder.date.setText(entry.getTimeString(mActivity));

            viewHolder.swellSize.setText(mActivity.getString(R.string.units_format_meters, entry.getTotalSize()));
            viewHolder.swellDirection.setText(entry.getTotalDirString());
            viewHolder.windSize.setText(entry.getWindSpeedFormated(mActivity));
            viewHolder.windDirection.setText(entry.getWindDirString());
            viewHolder.swellPeriod.setText(period);

            // Show hide swell viento extra layout
            if (!entry.getSwellVientoSize().equals("0")) {
                viewHolder.windSwellAditionalLayout.setVisibility(View.VISIBLE);
                viewHolder.windSwellSize.setText(mActivity.getString(R.string.units_format_meters, entry.getSwellVientoSize()));
                viewHolder.windSwellDirection.setText(entry.getSwellVientoDirString());
                // Each arrow is rotated by the direction plus 180 degrees; e.g. a direction of 90
                // gives a rotation of 270.
                viewHolder.windSwellDirectionImage.setRotation(entry.getSwellVientoDir()+180);

            } else {
                viewHolder.windSwellAditionalLayout.setVisibility(View.GONE);
            }

            // Show hide fondo1 swell extra layout
            if (!entry.getFondo1Size().equals("0")) {
                viewHolder.fondo1SwellAditionalLayout.setVisibility(View.VISIBLE);
                viewHolder.fondo1SwellSize.setText(mActivity.getString(R.string.units_format_meters, entry.getFondo1Size()));
                viewHolder.fondo1SwellDirection.setText(entry.getFondo1DirString());
                viewHolder.fondo1SwellPeriod.setText(mActivity.getString(R.string.units_format_seconds, entry.getFondo1TZ()));
                viewHolder.fondo1SwellDirectionImage.setRotation(entry.getFondo1Dir()+180);

            } else {
                viewHolder.fondo1SwellAditionalLayout.setVisibility(View.GONE);
            }

            // Show hide fondo2 swell extra layout
            if (!entry.getFondo2Size().equals("0")) {
                viewHolder.fondo2SwellAditionalLayout.setVisibility(View.VISIBLE);
                viewHolder.fondo2SwellSize.setText(mActivity.getString(R.string.units_format_meters, entry.getFondo2Size()));
                viewHolder.fondo2SwellDirection.setText(entry.getFondo2DirString());
                viewHolder.fondo2SwellPeriod.setText(mActivity.getString(R.string.units_format_seconds, entry.getFondo2TZ()));
                viewHolder.fondo2SwellDirectionImage.setRotation(entry.getFondo2Dir()+180);

            } else {
                viewHolder.fondo2SwellAditionalLayout.setVisibility(View.GONE);
            }

            // Each bar width is the screen width scaled by the entry's value; e.g. 0.25 on a
            // 1080-pixel screen gives 270 px. The new widths are applied by the layout pass that
            // follows binding.
            viewHolder.swellBar1.getLayoutParams().width = (int)(viewHolder.width * entry.getWindPercent());
            viewHolder.swellBar2.getLayoutParams().width = (int)(viewHolder.width * entry.getFondo1Percent());
            viewHolder.swellBar3.getLayoutParams().width = (int)(viewHolder.width * entry.getFondo2Percent());
            viewHolder.swellDirectionImage.setRotation(entry.getTotalDir()+180);
            viewHolder.windDirectionImage.setRotation(entry.getWindDir()+180);

            // Runs after all visibilities are set, so the measured heights reflect this entry's
            // extra blocks. Without it a recycled holder would keep the height of the row it last
            // showed.
            if (isExpanded(position)) {
                expand(viewHolder.itemView,false);
            } else {
                collapse(viewHolder.itemView,false);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is used.
        return 0;
    }

    /**
     * Inner rather than static so the constructor can reach mActivity for the display size.
     */
    public class SwellRowViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView swellSize;
        public TextView swellDirection;
        public TextView swellPeriod;
        public TextView windDirection;
        public TextView windSize;

        public TextView windSwellDirection;
        public TextView windSwellSize;
        public TextView fondo1SwellDirection;
        public TextView fondo1SwellPeriod;
        public TextView fondo1SwellSize;
        public TextView fondo2SwellDirection;
        public TextView fondo2SwellPeriod;
        public TextView fondo2SwellSize;
        public ImageView windSwellDirectionImage;
        public ImageView fondo1SwellDirectionImage;
        public ImageView fondo2SwellDirectionImage;
        public ImageView swellDirectionImage;
        public ImageView windDirectionImage;
        public ImageView dayTimeImage;
        public FrameLayout swellBar1;
        public FrameLayout swellBar2;
        public FrameLayout swellBar3;
        public LinearLayout windSwellAditionalLayout;
        public LinearLayout fondo1SwellAditionalLayout;
        public LinearLayout fondo2SwellAditionalLayout;
        public FrameLayout importantMarker;

        /**
         * Screen width in pixels, read once when the holder is created and used as the full length
         * of each swell bar.
         */
        public int width;
        /**
         * Same view object as the base class's itemView, which the constructor stores again here.
         */
        public View itemView;
        LinearLayout mainLinearLayout;

        /**
         * With isItem false every view field stays null; this adapter always passes true.
         */
        public SwellRowViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {

                this.itemView = itemView;

                date = itemView.findViewById(R.id.date);
                swellSize = itemView.findViewById(R.id.swell_size);
                swellDirection = itemView.findViewById(R.id.swell_dir);
                swellPeriod =  itemView.findViewById(R.id.swell_tp);
                windDirection =  itemView.findViewById(R.id.wind_dir);
                windSize =  itemView.findViewById(R.id.wind_size);

                swellDirectionImage =  itemView.findViewById(R.id.swell_direction_img);
                windDirectionImage =  itemView.findViewById(R.id.wind_direction_img);

                swellBar1 = itemView.findViewById(R.id.swell_bar1);
                swellBar2 = itemView.findViewById(R.id.swell_bar2);
                swellBar3 = itemView.findViewById(R.id.swell_bar3);

                dayTimeImage = itemView.findViewById(R.id.image_daytime);

                mainLinearLayout = itemView.findViewById(R.id.main_linearlayout);

                importantMarker = itemView.findViewById(R.id.important_marker);

                windSwellDirection = itemView.findViewById(R.id.swell_viento_direction_dialog);
                windSwellSize = itemView.findViewById(R.id.swell_viento_size_dialog);
                windSwellDirectionImage = itemView.findViewById(R.id.swell_viento_dir_image_dialog);

                fondo1SwellDirection = itemView.findViewById(R.id.swell_fondo1_direction_dialog);
                fondo1SwellPeriod = itemView.findViewById(R.id.swell_fondo1_tz_dialog);
                fondo1SwellSize = itemView.findViewById(R.id.swell_fondo1_size_dialog);
                fondo1SwellDirectionImage = itemView.findViewById(R.id.swell_fondo1_dir_image_dialog);

                fondo2SwellDirection = itemView.findViewById(R.id.swell_fondo2_direction_dialog);
                fondo2SwellPeriod = itemView.findViewById(R.id.swell_fondo2_tz_dialog);
                fondo2SwellSize = itemView.findViewById(R.id.swell_fondo2_size_dialog);
                fondo2SwellDirectionImage = itemView.findViewById(R.id.swell_fondo2_dir_image_dialog);

                windSwellAditionalLayout = itemView.findViewById(R.id.swell_viento_shape_dialog);
                fondo1SwellAditionalLayout = itemView.findViewById(R.id.swell_fondo1_shape_dialog);
                fondo2SwellAditionalLayout = itemView.findViewById(R.id.swell_fondo2_shape_dialog);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Needs mActivity to be set already, which holds because holders are only created
                // after the adapter's constructor has run.
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
            }
        }
    }

    /**
     * Appends to the end and reports the new last index, so positions already stored in the open
     * list keep pointing at the same entries.
     */
    public void insertData(ReportEntry entry) {
        mDataset.add(entry);
        notifyItemInserted(mDataset.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
