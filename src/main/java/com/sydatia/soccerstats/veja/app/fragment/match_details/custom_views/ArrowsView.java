/*
 * Draws pass and shot arrows for a soccer match onto an off-screen bitmap that is shown over a
 * field image. Each public add method records the field image's pixel size and position and a
 * minute window. It then parses a JSON event feed (Games, Game, Event) on an AsyncTask, filtering
 * by team, or by player plus an event-id list, and collects parallel lists of start points, end
 * points or length/angle pairs, and colour strings. Back on the UI thread, init() replaces the
 * bitmap, a dibujar method converts the 0–100 feed units to pixels and calls drawArrow per entry,
 * and onDraw paints a vertically flipped copy. The vertical variants rotate each shot so the field
 * can be shown upright; the other two draw in the feed's own axes.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.custom_views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The add methods must be called on the UI thread, since they create a ProgressDialog and start an
 * AsyncTask. Each call overwrites the shared size, offset and minute fields, so a later call
 * changes the values an earlier task reads while parsing and drawing.
 */
public class ArrowsView extends View {

    /**
     * Inclusive minute window read by every background loop. The add methods map -1 to 0 for the
     * start and 10000 for the end, so -1 leaves that side open.
     */
    private int MinStart=-1;
    private int MinEnd=-1;

    /**
     * Pixel size of the bitmap and the scale applied to 0–100 feed units. These stay 100 until an
     * add method copies the field image's width and height, and onMeasure also requests this size.
     */
    private int TAMPIXELX=100;
    private int TAMPIXELY=100;

    /**
     * The field image's left and top inside its own parent, used by onDraw as the offset at which
     * the bitmap is painted.
     */
    private int LEFT=0;
    private int TOP=0;

    /**
     * Off-screen ARGB bitmap holding the arrows. It is null until the first init(), so onDraw
     * draws nothing before then.
     */
    private Bitmap backbuffer = null;

    /**
     * Canvas over backbuffer, created in init() and written to by drawArrow.
     */
    private Canvas myCanvas;

    public ArrowsView(Context context) {
        super(context);
    }

    public ArrowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Colour strings are parsed by Color.parseColor in drawArrow. The plain set colours passes and
     * also blocked type 15 shots in the vertical methods; the Gol set colours the other shot
     * arrows.
     */
    String RedGolColor="#ed1c24";
    String BlueGolColor="#5ecbf4";
    String YellowGolColor="#fff100";
    String BlackGolColor="#041e29";

    String RedColor="#ed1c24";
    String BlueColor="#5eccf5";
    String YellowColor="#fff200";
    String BlackColor="#031e29";

    /**
     * Draws one player's shots, rotated for an upright field. Type 15 runs to its 146/147 point,
     * type 13 to (100, value of 102), and type 16 to (100, value of 231). All of them go through
     * dibujarLineasDisparosVertical.
     */
    public void addArrowVerticalJugador(final String data, ImageView field, final int PlayerID, final int MinStart, final int MinEnd, final List<Integer> Events){

        // The dialog is shown before the task starts and dismissed at the end of onPostExecute.
        // That callback runs even when parsing fails, because doInBackground catches the exception
        // itself.
        final ProgressDialog mLoading=new ProgressDialog(getContext());
        mLoading.setMessage("Gerar Estadistica...");
        mLoading.show();

        // The field must already be laid out. A width or height of 0 here makes
        // Bitmap.createBitmap in init() throw.
        TAMPIXELX=field.getWidth();
        TAMPIXELY=field.getHeight();

        // Example: MinStart 45 with MinEnd -1 keeps events whose min is from 45 to 10000.
        this.MinStart=(MinStart==-1)?0:MinStart;
        this.MinEnd=(MinEnd==-1)?10000:MinEnd;

        LEFT=field.getLeft();
        TOP=field.getTop();

        // The lists are fields of the task: doInBackground fills them and onPostExecute reads them
        // after the background work has finished. Index i in all five lists describes the same
        // arrow, so every branch that appends adds to all five.
        new AsyncTask<Void,Void,Void>(){

            List<Double> PosicionXInicialGoles = new ArrayList<Double>();
            List<Double> PosicionYInicialGoles = new ArrayList<Double>();

            List<Double> PosicionXFinalGoles = new ArrayList<Double>();
            List<Double> PosicionYFinalGoles = new ArrayList<Double>();

            List<String> ColoresGoles=new ArrayList<String>();

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // Kept in the shared field mEvents, not a local. Any missing key or bad number
                    // below throws, ends the whole loop, and leaves only the arrows gathered so
                    // far.
                    mEvents = new JSONObject(data).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

                    Boolean Assis = false;
                    Boolean BlockedShot=false;
                    Boolean PlayerFound=false;

                    // Events are handled in feed order, which is also drawing order, so later
                    // arrows cover earlier ones.
                    for (int i=0; i<mEvents.length(); i++)
                    {
                        JSONObject mEvent = mEvents.getJSONObject(i);

                        // An event is kept when its id is in Events and its player_id equals
                        // PlayerID. Otherwise it survives only as a type 16 event whose Q array
                        // text contains qualifier_id 28, matched as raw JSON text. A type 16 event
                        // that reaches this test without a Q array throws from getJSONArray and
                        // stops parsing.
                        if(!(Events.contains(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("id"))) && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("player_id"))==PlayerID)){

                            if (!(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"))==16 && mEvent.getJSONArray("Q").toString().contains("\"qualifier_id\":\"28\""))) {
                                continue;
                            }
                        }

                        int type_id=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"));

                        // The event's start point in 0–100 feed units.
                        double pocx=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("x"));
                        double pocy=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("y"));

                        // The end point stays 0 when the matching qualifiers are absent.
                        double pocgolx=0;
                        double pocgoly=0;

                        Boolean goalOwn=false;
                        // BlockedShot is declared outside the loop, so it is cleared for every
                        // event. Otherwise a blocked flag from one event would colour the next.
                        BlockedShot = false;

                        // An event without Q keeps its end at 0: type 15 then ends at (0, 0), and
                        // types 13 and 16 at (100, 0).
                        if (mEvent.optJSONArray("Q")!=null) {
                            JSONArray mQualifiers = mEvent.getJSONArray("Q");

                            // Each qualifier is checked only inside the block for the event's
                            // type, so the same qualifier id is read differently per type.
                            for (int subQualifier = 0; subQualifier < mQualifiers.length(); subQualifier++) {

                                if(type_id==16) {

                                    if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("230")) {
                                        pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("231")) {
                                        pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("280")) {
                                        // A 280 qualifier sets the flag from its value unless the
                                        // value is PENALTY_WON, in which case the earlier setting
                                        // stays. Only the type 15 branch below reads BlockedShot.
                                        if (!mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value").equals("PENALTY_WON")) {
                                            BlockedShot = (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value").equals("BLOCKED_SHOT"));
                                        }
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("28")) {
                                        // Mirrors x about the centre line, giving 100 - x; for
                                        // example, 30 becomes 70.
                                        pocx = pocx + ((50 - pocx) * 2);
                                        goalOwn = true;
                                    }
                                }

                                if(type_id==15) {

                                    if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("82")) {
                                        // A type 15 event carrying qualifier 82 is later drawn in
                                        // BlackColor instead of RedGolColor.
                                        BlockedShot = true;
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("146")) {
                                        pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("147")) {
                                        pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    }
                                }

                                if(type_id==13) {
                                    if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("102")) {
                                        pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("103")) {
                                        pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    }
                                }
                            }
                        }

                        // Minute filtering comes after qualifier parsing, so a bad qualifier value
                        // throws even for an event outside the window.
                        int EventMin=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));

                        if (!(EventMin>=ArrowsView.this.MinStart && EventMin<=ArrowsView.this.MinEnd)) {
                            continue;
                        }

                        // Type 15 keeps the end point parsed from 146/147.
                        if(type_id==15) {
                            PosicionXInicialGoles.add(pocx);
                            PosicionYInicialGoles.add(pocy);

                            PosicionXFinalGoles.add(pocgolx);
                            PosicionYFinalGoles.add(pocgoly);

                            if(BlockedShot){
                                ColoresGoles.add(BlackColor);
                            }else{
                                ColoresGoles.add(RedGolColor);
                            }
                        }else if(type_id==13){

                            PosicionXInicialGoles.add(pocx);
                            PosicionYInicialGoles.add(pocy);

                            // Type 13 ends at x = 100, with y taken from qualifier 102's value
                            // held in pocgolx.
                            PosicionXFinalGoles.add(100d);
                            PosicionYFinalGoles.add(pocgolx);

                            ColoresGoles.add(RedGolColor);

                        }else if(type_id==16){

                            PosicionXInicialGoles.add(pocx);
                            PosicionYInicialGoles.add(pocy);

                            // Type 16 ends at x = 100, with y from qualifier 231, in
                            // YellowGolColor.
                            PosicionXFinalGoles.add(100d);
                            PosicionYFinalGoles.add(pocgoly);

                            ColoresGoles.add(YellowGolColor);
                        }
                    }

                    // Drops the reference to the parsed array once the loop completes.
                    mEvents=null;

                }catch (Exception e){
                    // Errors are only printed; the task still finishes and draws whatever was
                    // collected.
                    e.printStackTrace();

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // invalidate() only schedules onDraw for after this callback returns, so the
                // bitmap built by the next two calls is what gets shown. requestLayout re-runs
                // onMeasure with the new TAMPIXELX and TAMPIXELY.
                ArrowsView.this.requestLayout();
                ArrowsView.this.invalidate();

                // Starts a fresh bitmap, discarding arrows from any earlier call.
                init();

                dibujarLineasDisparosVertical(PosicionXInicialGoles,PosicionYInicialGoles,PosicionXFinalGoles,PosicionYFinalGoles,ColoresGoles);

                mLoading.dismiss();


            }
        }.execute();

    }


    /**
     * Team version of the vertical shot drawing. TypeIDFilter -1 keeps types 15, 13 and 16; any
     * other value keeps only that type, so 13 draws only type 13 arrows and 1 draws nothing. Type
     * 16 events whose 280 value is BLOCKED_SHOT are skipped.
     */
    public void addArrowVertical(final String data, ImageView field, final int TeamID, final int MinStart, final int MinEnd, final int TypeIDFilter){

        final ProgressDialog mLoading=new ProgressDialog(getContext());
        mLoading.setMessage("Gerar Estadistica...");
        mLoading.show();

        TAMPIXELX=field.getWidth();
        TAMPIXELY=field.getHeight();

        this.MinStart=(MinStart==-1)?0:MinStart;
        this.MinEnd=(MinEnd==-1)?10000:MinEnd;

        LEFT=field.getLeft();
        TOP=field.getTop();

        new AsyncTask<Void,Void,Void>(){

            List<Double> PosicionXInicialGoles = new ArrayList<Double>();
            List<Double> PosicionYInicialGoles = new ArrayList<Double>();

            List<Double> PosicionXFinalGoles = new ArrayList<Double>();
            List<Double> PosicionYFinalGoles = new ArrayList<Double>();

            List<String> ColoresGoles = new ArrayList<String>();

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // This writes the same shared field that addArrowVerticalJugador's task uses.
                    mEvents = new JSONObject(data).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

                    Boolean Assis = false;
                    Boolean BlockedShot=false;
                    Boolean PlayerFound=false;

                    for (int i=0; i<mEvents.length(); i++)
                    {
                        JSONObject mEvent = mEvents.getJSONObject(i);

                        // Only team_id decides the first test. The type 16 with qualifier 28
                        // exception lets the other team's events of that kind through.
                        if(!(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id"))==TeamID)){

                            if (!(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"))==16 && mEvent.getJSONArray("Q").toString().contains("\"qualifier_id\":\"28\""))) {
                                continue;
                            }
                        }


                        int type_id=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"));
                        double pocx=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("x"));
                        double pocy=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("y"));

                        double pocgolx=0;
                        double pocgoly=0;

                        Boolean goalOwn=false;
                        // BlockedGoal is per event and only set by a 280 qualifier on type 16. It
                        // decides whether the type 16 arrow is skipped.
                        Boolean BlockedGoal=false;
                        BlockedShot = false;

                        // Without Q, type 15 ends at (0, 0) and types 13 and 16 at (100, 0).
                        if (mEvent.optJSONArray("Q")!=null) {
                            JSONArray mQualifiers = mEvent.getJSONArray("Q");

                            for (int subQualifier = 0; subQualifier < mQualifiers.length(); subQualifier++) {

                                if(type_id==16) {

                                    if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("230")) {
                                        pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("231")) {
                                        pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("280")) {
                                        if (!mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value").equals("PENALTY_WON")) {
                                            BlockedGoal = (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value").equals("BLOCKED_SHOT"));
                                        }
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("28")) {
                                        // Setting type_id to -1 makes the remaining qualifiers of
                                        // this event match no block. No branch below accepts -1,
                                        // so TeamID's own event of this kind is dropped.
                                        if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id"))==TeamID){
                                            type_id=-1;
                                        }else{
                                            // Only the other team's event is mirrored, as 100 - x;
                                            // for example, 80 becomes 20.
                                            pocx = pocx + ((50 - pocx) * 2);
                                            goalOwn = true;
                                        }

                                    }
                                }

                                if(type_id==15) {

                                    if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("82")) {
                                        BlockedShot = true;
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("146")) {
                                        pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("147")) {
                                        pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    }
                                }

                                if(type_id==13) {
                                    if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("102")) {
                                        pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("103")) {
                                        pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    }
                                }
                            }
                        }

                        int EventMin=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));

                        // Window test as in addArrowVerticalJugador, applied after all qualifiers
                        // are read.
                        if (!(EventMin>=ArrowsView.this.MinStart && EventMin<=ArrowsView.this.MinEnd)) {
                            continue;
                        }

                        if(type_id==15) {

                            // With TypeIDFilter -1 this check is skipped; any other value keeps
                            // the event only when it equals the event's type.
                            if (TypeIDFilter != -1) {
                                if (!(TypeIDFilter != -1 && TypeIDFilter == type_id)) {
                                    continue;
                                }
                            }

                            PosicionXInicialGoles.add(pocx);
                            PosicionYInicialGoles.add(pocy);

                            PosicionXFinalGoles.add(pocgolx);
                            PosicionYFinalGoles.add(pocgoly);
                            // Qualifier 82 switches a type 15 arrow to BlackColor.
                            if(BlockedShot){
                                ColoresGoles.add(BlackColor);
                            }else{
                                ColoresGoles.add(RedGolColor);
                            }
                        }else if(type_id==13){

                            if (TypeIDFilter != -1) {
                                if (!(TypeIDFilter != -1 && TypeIDFilter == type_id)) {
                                    continue;
                                }
                            }

                            PosicionXInicialGoles.add(pocx);
                            PosicionYInicialGoles.add(pocy);

                            // Type 13 ends at x = 100, with y from qualifier 102's value.
                            PosicionXFinalGoles.add(100d);
                            PosicionYFinalGoles.add(pocgolx);

                            ColoresGoles.add(RedGolColor);

                        }else if(type_id==16){

                            if (TypeIDFilter != -1) {
                                if (!(TypeIDFilter != -1 && TypeIDFilter == type_id)) {
                                    continue;
                                }
                            }

                            // Type 16 events are left out when the last 280 value other than
                            // PENALTY_WON was BLOCKED_SHOT.
                            if(BlockedGoal) {
                                continue;
                            }

                            PosicionXInicialGoles.add(pocx);
                            PosicionYInicialGoles.add(pocy);

                            PosicionXFinalGoles.add(100d);
                            // Type 16 ends at x = 100, with y from qualifier 231.
                            PosicionYFinalGoles.add(pocgoly);

                            ColoresGoles.add(YellowGolColor);
                        }
                    }

                    mEvents=null;

                }catch (Exception e){
                    e.printStackTrace();

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                ArrowsView.this.requestLayout();
                ArrowsView.this.invalidate();

                init();

                // All accepted events go through the rotated mapping.
                dibujarLineasDisparosVertical(PosicionXInicialGoles,PosicionYInicialGoles,PosicionXFinalGoles,PosicionYFinalGoles,ColoresGoles);

                mLoading.dismiss();


            }
        }.execute();

    }

    /**
     * Allocates a new TAMPIXELX × TAMPIXELY bitmap and its canvas; both sizes must be at least 1,
     * which holds once the field is laid out. Replacing the old bitmap drops earlier arrows. Every
     * task calls this before drawing, since drawArrow writes to myCanvas.
     */
    public void init() {

        backbuffer = Bitmap.createBitmap(TAMPIXELX, TAMPIXELY, Bitmap.Config.ARGB_8888);
        myCanvas = new Canvas(backbuffer);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.TRANSPARENT);
        myCanvas.drawRect(0, 0, getWidth(), getHeight(), p);
    }

    /**
     * Draws one player's passes and shots in the feed's own axes, without rotation, using the same
     * filter as addArrowVerticalJugador. Type 1 becomes a pass arrow built from its length (212)
     * and angle (213). Types 15, 13 and 16 become shot arrows drawn by dibujarLineasGoles.
     */
    public void addArrowJugador(final String data, ImageView field, final int PlayerID, final int MinStart, final int MinEnd, final List<Integer> Events){

        final ProgressDialog mLoading=new ProgressDialog(getContext());

        mLoading.setMessage("Gerar Estadistica......");
        mLoading.show();

        TAMPIXELX=field.getWidth();
        TAMPIXELY=field.getHeight();

        this.MinStart=(MinStart==-1)?0:MinStart;
        this.MinEnd=(MinEnd==-1)?10000:MinEnd;

        LEFT=field.getLeft();
        TOP=field.getTop();

        new AsyncTask<Void,Void,Void>(){

            List<Double> PosicionX = new ArrayList<Double>();
            List<Double> PosicionY = new ArrayList<Double>();

            List<Double> Distancia = new ArrayList<Double>();
            List<Double> Angulo = new ArrayList<Double>();

            List<String> Colores = new ArrayList<String>();
            List<String> ColoresGoles = new ArrayList<String>();

            List<Double> PosicionXInicialGoles = new ArrayList<Double>();
            List<Double> PosicionYInicialGoles = new ArrayList<Double>();

            List<Double> PosicionXFinalGoles = new ArrayList<Double>();
            List<Double> PosicionYFinalGoles = new ArrayList<Double>();

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // A local here, so this task does not touch the shared mEvents field.
                    JSONArray mEvents = new JSONObject(data).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

                    double length=0, angle=0;

                    Boolean Assis = false;
                    Boolean BlockedShot=false;
                    Boolean BlockedGoal=false;
                    Boolean goalOwn=false;

                    for (int i=0; i<mEvents.length(); i++)
                    {
                        JSONObject mEvent = mEvents.getJSONObject(i);

                        if(!(Events.contains(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("id"))) && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("player_id"))==PlayerID)){

                            if (!(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"))==16 && mEvent.getJSONArray("Q").toString().contains("\"qualifier_id\":\"28\""))) {
                                continue;
                            }
                        }

                        int type_id=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"));
                        double pocx=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("x"));
                        double pocy=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("y"));

                        double pocgolx=0;
                        double pocgoly=0;

                        // These are reset per event so values from the previous event cannot carry
                        // over. A missing 212 or 213 leaves length or angle at 0.
                        goalOwn=false;
                        BlockedShot = false;
                        Assis = false;

                        length=0;
                        angle=0;

                        if (mEvent.optJSONArray("Q")!=null) {
                            JSONArray mQualifiers = mEvent.getJSONArray("Q");

                            for (int subQualifier = 0; subQualifier < mQualifiers.length(); subQualifier++) {

                                // Qualifiers are matched by id alone, whatever the event type.
                                // 102/103 and 146/147 write the same end variables as 230/231, so
                                // whichever comes last in the array wins.
                                if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("212")) {
                                    // Non-positive lengths are ignored and length stays 0. That
                                    // gives a zero-length line with only a dot and a head, since
                                    // atan2(0, 0) is 0 and the head points along +x.
                                    if(Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"))>0) {
                                        length = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    }
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("213")){
                                    angle = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("230")){
                                    pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("231")){
                                    pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("280")){
                                    BlockedGoal = (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value").equals("BLOCKED_SHOT"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("210")){
                                    // Qualifier 210 marks the pass for YellowColor when its
                                    // outcome is not 0.
                                    Assis = true;
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("82")){
                                    BlockedShot = true;
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("146")){
                                    pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("147")){
                                    pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("102")){
                                    pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("103")){
                                    pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("28")){
                                    pocx = pocx + ((50 - pocx)*2);
                                    goalOwn = true;
                                }
                            }
                        }

                        int EventMin=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                        // outcome must be present on every event that gets this far; a missing or
                        // non-integer value throws and ends parsing.
                        int Outcome=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("outcome"));

                        // The > 0 tests also drop events exactly on x = 0 or y = 0, including a
                        // mirrored event whose x was 100.
                        if (pocx>0 && pocy>0 && (EventMin>=ArrowsView.this.MinStart && EventMin<=ArrowsView.this.MinEnd)) {

                            if(type_id==1) {  //"Pass"

                                // Colour precedence: outcome 1 without 210 is BlueColor, and
                                // outcome 0 is RedColor even with 210. Any other outcome is
                                // YellowColor with 210 and RedColor without it.
                                if(Outcome==1 && !Assis){
                                    Colores.add(BlueColor);

                                }else if(Outcome==0){
                                    Colores.add(RedColor);
                                }else if(Assis){
                                    Colores.add(YellowColor);
                                }else{
                                    Colores.add(RedColor);
                                }

                                // Pass arrows keep start, length and angle; dibujarLineas computes
                                // the end later.
                                PosicionX.add(pocx);
                                PosicionY.add(pocy);

                                Distancia.add(length);
                                Angulo.add(angle);

                            }else if(type_id==15){

                                // Only blocked type 15 events add an arrow. It ends at x = 100,
                                // with y from whichever y-end qualifier came last.
                                if(BlockedShot){
                                    PosicionXInicialGoles.add(pocx);
                                    PosicionYInicialGoles.add(pocy);
                                    PosicionXFinalGoles.add(100d);
                                    PosicionYFinalGoles.add(pocgoly);

                                    ColoresGoles.add(BlackGolColor);
                                }
                            }else if(type_id==13){

                                // Type 13 ends at x = 100, with y from the last x-end qualifier
                                // value held in pocgolx.
                                PosicionXInicialGoles.add(pocx);
                                PosicionYInicialGoles.add(pocy);

                                PosicionXFinalGoles.add(100d);
                                PosicionYFinalGoles.add(pocgolx);

                                ColoresGoles.add(BlackGolColor);

                            }else if(type_id==16){

                                // Type 16 keeps both parsed end coordinates, in BlueGolColor.
                                PosicionXInicialGoles.add(pocx);
                                PosicionYInicialGoles.add(pocy);

                                PosicionXFinalGoles.add(pocgolx);
                                PosicionYFinalGoles.add(pocgoly);

                                ColoresGoles.add(BlueGolColor);
                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                ArrowsView.this.requestLayout();
                ArrowsView.this.invalidate();
                // Passes are drawn before shots, so shot arrows sit on top where they overlap.
                init();

                //Dibujar Pases
                dibujarLineas(PosicionX,PosicionY,Distancia,Angulo,Colores);

                //Dibujar Disparos
                dibujarLineasGoles(PosicionXInicialGoles,PosicionYInicialGoles,PosicionXFinalGoles,PosicionYFinalGoles,ColoresGoles);

                mLoading.dismiss();


            }
        }.execute();
    }

    /**
     *
     * @param TypeIDFilter -1 sin filtro
     */
    public void addArrow(final String data, ImageView field, final int TeamID, final int MinStart, final int MinEnd, final int TypeIDFilter){

        // Team version of addArrowJugador, with the same qualifier parsing and colours.
        // TypeIDFilter -1 keeps types 1, 15, 13 and 16; any other value keeps only that type. Type
        // 16 events flagged BLOCKED_SHOT by 280 are skipped.
        final ProgressDialog mLoading=new ProgressDialog(getContext());

        mLoading.setMessage("Gerar Estadistica......");
        mLoading.show();

        TAMPIXELX=field.getWidth();
        TAMPIXELY=field.getHeight();

        this.MinStart=(MinStart==-1)?0:MinStart;
        this.MinEnd=(MinEnd==-1)?10000:MinEnd;

        LEFT=field.getLeft();
        TOP=field.getTop();

        new AsyncTask<Void,Void,Void>(){

            List<Double> PosicionX = new ArrayList<Double>();
            List<Double> PosicionY = new ArrayList<Double>();

            List<Double> Distancia = new ArrayList<Double>();
            List<Double> Angulo = new ArrayList<Double>();

            List<String> Colores = new ArrayList<String>();
            List<String> ColoresGoles = new ArrayList<String>();

            List<Double> PosicionXInicialGoles = new ArrayList<Double>();
            List<Double> PosicionYInicialGoles = new ArrayList<Double>();

            List<Double> PosicionXFinalGoles = new ArrayList<Double>();
            List<Double> PosicionYFinalGoles = new ArrayList<Double>();

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // A local, so the shared mEvents field is not used here.
                    JSONArray mEvents = new JSONObject(data).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

                    double length=0, angle=0;
                    Boolean Assis = false;
                    Boolean BlockedShot=false;
                    Boolean goalOwn=false;
                    Boolean BlockedGoal=false;

                    for (int i=0; i<mEvents.length(); i++)
                    {

                        JSONObject mEvent = mEvents.getJSONObject(i);
                        // An event passes when its team_id is TeamID, or when it is type 16 with
                        // qualifier 28 in its Q text. Because of the ||, the Q lookup only runs
                        // for other teams' type 16 events.
                        if(!((Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id"))==TeamID) || (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"))==16 && mEvent.getJSONArray("Q").toString().contains("\"qualifier_id\":\"28\"")))) {
                            continue;
                        }

                        int type_id=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"));
                        double pocx=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("x"));
                        double pocy=Double.parseDouble(mEvent.getJSONObject("@attributes").getString("y"));

                        double pocgolx=0;
                        double pocgoly=0;

                        goalOwn=false;
                        // BlockedGoal is reset here per event, unlike in addArrowJugador.
                        BlockedGoal=false;
                        BlockedShot = false;
                        Assis = false;
                        length=0;
                        angle=0;

                        if (mEvent.optJSONArray("Q")!=null) {
                            JSONArray mQualifiers = mEvent.getJSONArray("Q");

                            for (int subQualifier = 0; subQualifier < mQualifiers.length(); subQualifier++) {

                                if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("212")) {
                                    if(Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"))>0) {
                                        length = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                    }
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("213")){
                                    angle = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("230")){
                                    pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("231")){
                                    pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("280")){
                                    BlockedGoal = (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value").equals("BLOCKED_SHOT"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("210")){
                                    Assis = true;
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("82")){
                                    BlockedShot = true;
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("146")){
                                    pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("147")){
                                    pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("102")){
                                    pocgolx = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("103")){
                                    pocgoly = Double.parseDouble(mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("value"));
                                } else if (mQualifiers.getJSONObject(subQualifier).getJSONObject("@attributes").getString("qualifier_id").equals("28")){

                                    // The qualifier loop is not split by type, so a 28 on any kept
                                    // event reaches this test. TeamID's own event then gets
                                    // type_id -1, and no branch below draws it.
                                    if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id"))==TeamID){
                                        type_id=-1; //A este Gol no le pongo flecha
                                    }else{
                                        pocx = pocx + ((50 - pocx)*2);
                                        goalOwn = true;
                                    }

                                }
                            }
                        }

                        int EventMin=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                        // A missing or non-integer outcome throws and ends parsing.
                        int Outcome=Integer.parseInt(mEvent.getJSONObject("@attributes").getString("outcome"));

                        // Events at x or y of 0 or less, or outside the window, are skipped before
                        // the type filter.
                        if (pocx>0 && pocy>0 && (EventMin>=ArrowsView.this.MinStart && EventMin<=ArrowsView.this.MinEnd)) {

                            if(type_id==1) {  //"Pass"

                                // With TypeIDFilter -1 this is skipped; otherwise only passes are
                                // kept when the filter is 1.
                                if (TypeIDFilter != -1) {
                                    if (!(TypeIDFilter != -1 && TypeIDFilter == type_id)) {
                                        continue;
                                    }
                                }

                                if(Outcome==1 && !Assis){
                                    Colores.add(BlueColor);

                                }else if(Outcome==0){
                                    Colores.add(RedColor);
                                }else if(Assis){
                                    Colores.add(YellowColor);
                                }else{
                                    Colores.add(RedColor);
                                }

                                PosicionX.add(pocx);
                                PosicionY.add(pocy);

                                Distancia.add(length);
                                Angulo.add(angle);

                            }else if(type_id==15){

                                if (TypeIDFilter != -1) {
                                    if (!(TypeIDFilter != -1 && TypeIDFilter == type_id)) {
                                        continue;
                                    }
                                }

                                // Unblocked type 15 events add nothing, even when the filter
                                // selected type 15.
                                if(BlockedShot){
                                    PosicionXInicialGoles.add(pocx);
                                    PosicionYInicialGoles.add(pocy);
                                    PosicionXFinalGoles.add(100d);
                                    PosicionYFinalGoles.add(pocgoly);

                                    ColoresGoles.add(BlackGolColor);

                                }
                            }else if(type_id==13){

                                if (TypeIDFilter != -1) {
                                    if (!(TypeIDFilter != -1 && TypeIDFilter == type_id)) {
                                        continue;
                                    }
                                }


                                PosicionXInicialGoles.add(pocx);
                                PosicionYInicialGoles.add(pocy);

                                PosicionXFinalGoles.add(100d);
                                PosicionYFinalGoles.add(pocgolx);

                                ColoresGoles.add(BlackGolColor);

                            }else if(type_id==16){

                                if (TypeIDFilter != -1) {
                                    if (!(TypeIDFilter != -1 && TypeIDFilter == type_id)) {
                                        continue;
                                    }
                                }

                                // Drops type 16 events whose last non-PENALTY_WON 280 value was
                                // BLOCKED_SHOT.
                                if(BlockedGoal) {
                                    continue;
                                }

                                PosicionXInicialGoles.add(pocx);
                                PosicionYInicialGoles.add(pocy);

                                PosicionXFinalGoles.add(pocgolx);
                                PosicionYFinalGoles.add(pocgoly);

                                ColoresGoles.add(BlueGolColor);
                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                ArrowsView.this.requestLayout();
                ArrowsView.this.invalidate();
                init();

                //Dibujar Pases
                dibujarLineas(PosicionX,PosicionY,Distancia,Angulo,Colores);

                //Dibujar Disparos
                dibujarLineasGoles(PosicionXInicialGoles,PosicionYInicialGoles,PosicionXFinalGoles,PosicionYFinalGoles,ColoresGoles);

                mLoading.dismiss();
            }
        }.execute();

    }

    /**
     * Parse result shared by the two vertical methods' background tasks; the other two methods
     * declare a local of the same name.
     */
    JSONArray mEvents=null;


    /**
     * Maps each start and end point (x, y) in 0–100 units to (100 - y, 2x - 100), then scales it
     * to pixels. Example on a 500×800 buffer: start (80, 40) becomes (60, 60), then (300, 480);
     * end (100, 55) becomes (45, 100), then (225, 800). Only x from 50 to 100 lands inside the
     * buffer's height, and after onDraw's flip x = 100 is at the top edge.
     */
    private void dibujarLineasDisparosVertical(List<Double> PosicionXInicial, List<Double> PosicionYInicial, List<Double> PosicionXFinal, List<Double> PosicionYFinal, List<String> Colores){

        Paint p = new Paint();
        p.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        float xFinal, yFinal, xInicial, yInicial, tmpX, tmpY;

        // All five lists must be the same length; the add methods keep them so.
        for (int i=0 ;i<PosicionXFinal.size(); i++){

            yFinal=PosicionYFinal.get(i).floatValue();
            xFinal=PosicionXFinal.get(i).floatValue();

            xInicial=PosicionXInicial.get(i).floatValue();
            yInicial=PosicionYInicial.get(i).floatValue();

            tmpX=xInicial;
            tmpY=yInicial;

            // The end is taken relative to the start so the swap below turns about the start
            // point.
            xFinal=xFinal-xInicial;
            yFinal=yFinal-yInicial;

            xInicial=0;
            yInicial=0;

            // rotate the shot vector so the arrow is drawn on a vertical field
            float tmp=xFinal;
            xFinal=-yFinal;
            yFinal=2*tmp;

            // Shifting by 100 - y of the start, together with the swap, places any point's new x
            // at 100 - y.
            xInicial=xInicial+(50-(tmpY-50));
            xFinal=xFinal+(50-(tmpY-50));

            // 2x - 100 stretches the half from x = 50 to 100 over the full 0–100 height.
            yInicial=(2*tmpX-100)+yInicial;
            yFinal=(2*tmpX-100)+yFinal;

            // Converts the rotated 0–100 units to pixels.
            xInicial=xInicial/100f*TAMPIXELX;
            yInicial=yInicial/100f*TAMPIXELY;

            xFinal=xFinal/100f*TAMPIXELX;
            yFinal=yFinal/100f*TAMPIXELY;

            drawArrow(xInicial, yInicial, xFinal, yFinal,Colores.get(i));
        }
    }
    /**
     * Scales start and end from 0–100 units straight to pixels, x by TAMPIXELX and y by TAMPIXELY.
     * Example on a 600×400 buffer: (50, 25) becomes (300, 100) and (100, 60) becomes (600, 240).
     */
    private void dibujarLineasGoles(List<Double> PosicionX, List<Double> PosicionY, List<Double> PosicionXFinal, List<Double> PosicionYFinal, List<String> Colores){

        Paint p = new Paint();
        p.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));


        double xFinal, yFinal, xInicial, yInicial;

        for (int i=0 ;i<PosicionX.size(); i++){

            p.setColor(Color.parseColor(Colores.get(i)));

            yFinal=PosicionYFinal.get(i)/100d*TAMPIXELY;
            xFinal=PosicionXFinal.get(i)/100d*TAMPIXELX;

            xInicial=PosicionX.get(i)/100d*TAMPIXELX;
            yInicial=PosicionY.get(i)/100d*TAMPIXELY;

            drawArrow((float)xInicial, (float)yInicial, (float)xFinal, (float)yFinal,Colores.get(i));
        }
    }

    /**
     * The end is the start plus length times (cos a, sin a), with a in radians, then scaled as in
     * dibujarLineasGoles. Example: start (40, 50), length 10, angle 0 on a 1000×500 buffer gives
     * start (400, 250) and end (500, 250). Length shares the 0–100 units, so on a non-square
     * buffer the same length covers different pixel distances along x and y.
     */
    private void dibujarLineas(List<Double> PosicionX, List<Double> PosicionY,List<Double> Distancia,List<Double> Angulo, List<String> Colores){

        Paint p = new Paint();
        p.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));


        double xFinal, yFinal, xInicial, yInicial;

        Matrix mMatrix=new Matrix();

        for (int i=0 ;i<PosicionX.size(); i++){

            p.setColor(Color.parseColor(Colores.get(i)));

            yFinal=(PosicionY.get(i)+(Math.sin(Angulo.get(i))*Distancia.get(i)))/100d*TAMPIXELY;
            xFinal=(PosicionX.get(i)+(Math.cos(Angulo.get(i))*Distancia.get(i)))/100d*TAMPIXELX;

            xInicial=PosicionX.get(i)/100d*TAMPIXELX;
            yInicial=PosicionY.get(i)/100d*TAMPIXELY;

            drawArrow((float)xInicial, (float)yInicial, (float)xFinal, (float)yFinal,Colores.get(i));
        }
    }


    /**
     * Writes to myCanvas, so init() must have run first. Draws a filled 3 dp dot at the start, a
     * 1.5 dp line to the end, and a filled triangular head at the end.
     */
    public void drawArrow(float xInicial,float yInicial,float xFinal,float yFinal, String mColor){

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.parseColor(mColor));

        myCanvas.drawCircle(xInicial, yInicial, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()), p);
        p.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));

        myCanvas.drawLine(xInicial, yInicial, xFinal, yFinal, p);

        Path mPath=new Path();

        double dy = yFinal - yInicial;
        double dx = xFinal - xInicial;
        // theta is the line's direction. The two barb points sit 25 pixels back from the tip at
        // theta ± 35°. Example: a line pointing along +x (theta 0) gets barbs near (xF - 20.5, yF
        // - 14.3) and (xF - 20.5, yF + 14.3).
        double theta = Math.atan2(dy, dx);
        double phi = Math.toRadians(35);
        // barb is in raw pixels, unlike the dp-based dot radius and line width.
        int barb = 25;
        double x, y, rho = theta + phi;

        double[] x_points = new double[2];
        double[] y_points = new double[2];

        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.moveTo(xFinal, yFinal);

        for (int j = 0; j < 2; j++)
        {
            x = xFinal - barb * Math.cos(rho);
            y = yFinal - barb * Math.sin(rho);
            x_points [j] = x;
            y_points [j] = y;

            mPath.lineTo((float)x_points [j], (float)y_points [j]);
            // The first pass uses theta + phi and the second theta - phi; closing the path joins
            // the second barb back to the tip.
            rho = theta - phi;
        }

        mPath.close();

        Paint mPaint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint.setColor(Color.parseColor(mColor));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        p.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));

        // The head uses its own paint, filled and stroked, so the triangle is solid.
        myCanvas.drawPath(mPath, mPaint);
    }

    /**
     * Requests TAMPIXELX × TAMPIXELY: an EXACTLY spec wins, AT_MOST caps the request, and
     * UNSPECIFIED takes it as is. Example: AT_MOST 300 with TAMPIXELX 500 gives a width of 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth = TAMPIXELX;
        int desiredHeight = TAMPIXELY;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, widthSize);
        } else {
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        } else {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);

    }

    /**
     * Builds a vertically flipped copy of the buffer on every draw and paints it at LEFT, TOP.
     * Buffer row 0 therefore appears at the bottom, and y values grow upward on screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (backbuffer != null) {

            Matrix mMatrix=new Matrix();
            // preScale(1, -1) mirrors the rows; createBitmap applies it to produce a flipped copy
            // of the same size.
            mMatrix.preScale(1, -1);

            Bitmap draw = Bitmap.createBitmap(backbuffer, 0, 0, backbuffer.getWidth(), backbuffer.getHeight(), mMatrix, false);

            // LEFT and TOP are the field image's coordinates in its own parent, applied here as an
            // offset inside this view.
            canvas.drawBitmap(draw, LEFT, TOP, new Paint(Paint.ANTI_ALIAS_FLAG));

        }
    }
}
