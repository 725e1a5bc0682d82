/*
 * Builds a heat map of one team's events in the background and draws it over the field. setData
 * keeps the events that match the team and the minute window, adds a Gaussian bump for each
 * located event to a coarse density grid, normalises the grid and turns it into colours through
 * Stops. onPostExecute scales that small grid bitmap to the field's size and stores it in
 * backbuffer, which onDraw paints flipped and offset. The field's size and position are read when
 * setData is called, so the field must already be laid out by then.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.custom_views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overlay view that draws a heat map of one team's located events over the field image. Event
 * positions are read as percentages (0 to 100) of the field image, as in ArrowsView's horizontal
 * field: x grows toward the goal the team attacks, and onDraw shows the bitmap flipped vertically
 * so that y = 0 is at the bottom. Colours come from the stops of assets/gradient.json:
 * {"stops":[{"at":0.0,"color":"#000000FF"},...,{"at":1.0,"color":"#E6FF0000"}]}.
 */
public class HeatView extends View {

    /**
     * Density grid size; the field is 105 x 68 metres, so each cell is about 2 metres square.
     */
    private static final int GRID_W = 50;
    private static final int GRID_H = 34;

    /**
     * Gaussian kernel spread, in cells, added around each event.
     */
    private static final double SIGMA = 2.5;

    /**
     * Field position relative to its own parent; onDraw offsets the bitmap by it.
     */
    private int LEFT=0;
    private int TOP=0;

    /**
     * Stays null until the first heat map is ready, and onDraw draws nothing while it is null.
     */
    private Bitmap backbuffer = null;

    public HeatView(Context context) {
        super(context);
    }

    public HeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the heat map of the events whose team_id equals TeamOptaID and whose minute lies in
     * the inclusive window MinStart..MinEnd. MinStart or MinEnd of -1 means no bound on that side.
     * Each call replaces the previous map.
     */
    public void setData(final String matchData, final String gradientData, ImageView field, final int TeamOptaID, int MinStart, int MinEnd){

        // The dialog is dismissed in onPostExecute whatever the outcome, so it stays up for the
        // whole background pass.
        final ProgressDialog mLoading=new ProgressDialog(getContext());
        mLoading.setMessage("Gerar Estadistica...");
        mLoading.show();

        // Read only here, so a later layout change moves nothing until setData runs again.
        LEFT=field.getLeft();
        TOP=field.getTop();

        // Copied into locals so a later call cannot change the window of a task already running.
        final int minStart=(MinStart==-1)?0:MinStart;
        // The end bound -1 becomes 10000, which admits any minute. So -1..45 keeps minutes 0 to
        // 45, and 46..-1 keeps minute 46 onward.
        final int minEnd=(MinEnd==-1)?10000:MinEnd;
        // Captured now because the bitmap scaled in onPostExecute must match the field's size at
        // the time of this call.
        final int width=field.getWidth();
        final int height=field.getHeight();

        new AsyncTask<Void,Void,int[]>(){

            @Override
            protected int[] doInBackground(Void... params) {

                // One density per cell, stored row by row at index j*GRID_W+i. It starts at 0, so
                // a filter that keeps no event gives an all-zero grid.
                double[] grid=new double[GRID_W*GRID_H];

                try {
                    // Parsed first, so a malformed gradient aborts before any event is read. A
                    // gradient with no stops makes colorAt throw later. In both cases the catch
                    // below returns null.
                    Stops stops=new Stops(gradientData);

                    // A missing Games, Game or Event level throws, and through the catch the
                    // previous map stays shown.
                    JSONArray mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

                    for (int i=0; i<mEvents.length(); i++) {

                        // optJSONObject gives null for an event without attributes, and that event
                        // is skipped instead of ending the pass.
                        JSONObject mAttributes = mEvents.getJSONObject(i).optJSONObject("@attributes");
                        if (mAttributes==null) {
                            continue;
                        }

                        // A missing or non-numeric team_id or min makes getString or parseInt
                        // throw, which ends the whole pass, not just this event.
                        if (Integer.parseInt(mAttributes.getString("team_id"))!=TeamOptaID) {
                            continue;
                        }

                        int EventMin=Integer.parseInt(mAttributes.getString("min"));
                        // Inclusive at both ends: with minStart 0 and minEnd 45, minute 45 counts
                        // and minute 46 does not.
                        if (!(EventMin>=minStart && EventMin<=minEnd)) {
                            continue;
                        }

                        // Events without a position (x or y missing or 0) are skipped, as in
                        // ArrowsView.addArrow.
                        double pocx=Double.parseDouble(mAttributes.optString("x", "0"));
                        double pocy=Double.parseDouble(mAttributes.optString("y", "0"));
                        if (!(pocx>0 && pocy>0)) {
                            continue;
                        }

                        // Bumps add up, so cells where many events cluster rise above the rest.
                        addKernel(grid, pocx, pocy);
                    }

                    // colorize normalises against the whole grid, so colouring waits until every
                    // event has been added.
                    return colorize(grid, stops);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(int[] colors) {
                super.onPostExecute(colors);

                // Unreadable data leaves the previous map in place.
                if (colors != null) {
                    // createBitmap reads colors row by row, so bitmap row 0 is grid row j = 0,
                    // which onDraw then places at the bottom.
                    Bitmap small = Bitmap.createBitmap(colors, GRID_W, GRID_H, Bitmap.Config.ARGB_8888);
                    // Bilinear filtering smooths the grid cells into a continuous map.
                    backbuffer = Bitmap.createScaledBitmap(small, width, height, true);
                }

                // Invalidated even when colors is null, so the view redraws with whatever
                // backbuffer already holds.
                HeatView.this.invalidate();

                try {
                    // A failure to dismiss is only logged and does not affect the map.
                    mLoading.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Adds a Gaussian bump centred on the event. Cell i covers x from i*100/GRID_W to
     * (i+1)*100/GRID_W, so x = 100 falls at the right edge of the last cell.
     */
    private static void addKernel(double[] grid, double pocx, double pocy) {

        // Shifted by half a cell so that whole i and j values are cell centres. For example, x = 1
        // gives cx = 1/100*50 - 0.5 = 0, the centre of cell 0, and x = 50 gives cx = 24.5, the
        // border between cells 24 and 25.
        double cx=pocx/100d*GRID_W-0.5;
        double cy=pocy/100d*GRID_H-0.5;
        // Three sigma rounded up, ceil(7.5) = 8 cells. Beyond that a bump adds less than
        // exp(-4.5), about 0.011.
        int radius=(int)Math.ceil(SIGMA*3);

        // With cy = 16.5 the loop visits rows 8 to 25. Rows outside 0..GRID_H-1 are dropped, so
        // bumps near an edge are cut off, not wrapped.
        for (int j=(int)Math.floor(cy)-radius; j<=(int)Math.ceil(cy)+radius; j++) {
            if (j<0 || j>=GRID_H) {
                continue;
            }
            for (int i=(int)Math.floor(cx)-radius; i<=(int)Math.ceil(cx)+radius; i++) {
                if (i<0 || i>=GRID_W) {
                    continue;
                }
                // Squared distance, in cells, from this cell's centre to the event.
                double d2=(i-cx)*(i-cx)+(j-cy)*(j-cy);
                // A cell right on the event gets 1, and a cell one sigma (2.5 cells) away gets
                // exp(-0.5), about 0.61.
                grid[j*GRID_W+i]+=Math.exp(-d2/(2*SIGMA*SIGMA));
            }
        }
    }

    /**
     * Normalises the grid to its maximum and maps each cell through the stops. With no events all
     * cells get the colour at 0.
     */
    private static int[] colorize(double[] grid, Stops stops) {

        // Every added value is a positive exp, so max stays 0 only when no event was added.
        double max=0;
        for (double v : grid) {
            max=Math.max(max, v);
        }

        int[] colors=new int[grid.length];
        for (int k=0; k<grid.length; k++) {
            // Scales each cell into 0..1. With max 2, a cell holding 0.5 asks the stops for the
            // colour at 0.25.
            colors[k]=stops.colorAt(max>0 ? grid[k]/max : 0);
        }
        return colors;
    }

    /**
     * Gradient stops sorted by position: at[s] from 0 to 1, and color[s] as an ARGB int.
     */
    private static class Stops {

        /**
         * Parallel arrays of equal length, put in ascending at order by the constructor; colorAt
         * relies on that order.
         */
        double[] at;
        int[] color;

        /**
         * Reads {"stops":[{"at":0.0,"color":"#AARRGGBB"},...]}; the stops need not be in order.
         */
        Stops(String gradientData) throws Exception {

            JSONArray mStops = new JSONObject(gradientData).getJSONArray("stops");
            at=new double[mStops.length()];
            color=new int[mStops.length()];

            for (int s=0; s<mStops.length(); s++) {
                JSONObject mStop = mStops.getJSONObject(s);
                double a=mStop.getDouble("at");
                // Color.parseColor throws on a colour string it cannot read, which fails the whole
                // gradient.
                int c=Color.parseColor(mStop.getString("color"));

                // Insertion sort by position.
                int k=s;
                // The strict > keeps stops with equal positions in their file order. Positions
                // 0.5, 0, 1 build [0.5], then [0, 0.5], then [0, 0.5, 1].
                while (k>0 && at[k-1]>a) {
                    at[k]=at[k-1];
                    color[k]=color[k-1];
                    k--;
                }
                at[k]=a;
                color[k]=c;
            }
        }

        /**
         * Interpolates each ARGB channel between the two stops around t; below the first stop or
         * above the last, that stop's colour is used.
         */
        int colorAt(double t) {

            if (t<=at[0]) {
                return color[0];
            }

            // Finds the first stop at or above t. Stop s is reached only when t lies above
            // at[s-1].
            for (int s=1; s<at.length; s++) {
                if (t<=at[s]) {
                    double span=at[s]-at[s-1];
                    // f is how far t has gone from stop s-1 toward stop s. The span check avoids
                    // dividing by zero when two stops share a position.
                    double f=span>0 ? (t-at[s-1])/span : 1;
                    int c0=color[s-1];
                    int c1=color[s];
                    // Each channel, alpha included, is mixed on its own: alpha going from 0 to 200
                    // at f = 0.25 gives 50.
                    return Color.argb(
                            mix(Color.alpha(c0), Color.alpha(c1), f),
                            mix(Color.red(c0), Color.red(c1), f),
                            mix(Color.green(c0), Color.green(c1), f),
                            mix(Color.blue(c0), Color.blue(c1), f));
                }
            }

            return color[color.length-1];
        }

        private static int mix(int a, int b, double f) {
            // Rounds to the nearest whole channel value; with f in 0..1 the result stays between a
            // and b.
            return (int)Math.round(a+(b-a)*f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (backbuffer != null) {

            // Same vertical flip as ArrowsView: backbuffer row 0 (y = 0) goes to the bottom of the
            // field, and the bitmap sits at the field's left and top offsets.
            Matrix mMatrix=new Matrix();
            // The bitmap is flipped first and then shifted down by its height. A point at bitmap y
            // = 0 lands at TOP + height, the field's bottom, and y = height lands at TOP. With
            // height 340 and TOP 20, row 0 is drawn at 360.
            mMatrix.setScale(1, -1);
            mMatrix.postTranslate(LEFT, TOP + backbuffer.getHeight());

            // FILTER_BITMAP_FLAG keeps the transformed bitmap smooth when it is drawn.
            canvas.drawBitmap(backbuffer, mMatrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
    }
}
