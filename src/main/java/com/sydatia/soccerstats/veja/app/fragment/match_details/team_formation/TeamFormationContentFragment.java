/*
 * Draws one team's line-up for a match. It shows a header with the team's flag, name, score and
 * date, then eleven name labels placed over a pitch image, then a list of substitutes. onCreate
 * reads the arguments bundle built by newInstance into fields. onCreateView builds the header and
 * turns the "Players" text of matchData into a key-to-name map. A layout listener then waits until
 * the pitch has a size. It finds this team's line-up event in matchData, picks the matching entry
 * in the formations JSON held in data, and positions one label per starter.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.team_formation;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamFormationContentFragment extends Fragment{

    /**
     * Formations JSON array from the pager host; each entry pairs a "formation-id" with a
     * "formation" array of points carrying "x" and "y".
     */
    String data=null;
    String id=null;
    String Date,TeamOneName,TeamTwoName;
    Boolean mMeasured=false;
    /**
     * Player keys of this team's line-up, in order, set by the layout listener; indices 0 to 10
     * become starter labels, and the rest are listed as substitutes.
     */
    String[] mPlayersArray=null;
    /**
     * Label prefixes, matched to mPlayersArray by index for the eleven starters; set by the layout
     * listener.
     */
    String[] mPlayersPosicionTitulares=null;
    /**
     * Formation id read from the line-up event; it selects the entry in data.
     */
    int Formation=0;
    int TeamGSMID,TeamOptaID,GoalsOne,GoalsTwo;
    String matchData;

    /**
     * Key-to-name map built from the "Players" text; it is looked up with the keys in
     * mPlayersArray.
     */
    Map<String,String> mPlayersMap = new HashMap<String, String>();

    /**
     * Packs every value into the arguments bundle so onCreate can read them back, including when
     * the framework re-creates the fragment.
     */
    static TeamFormationContentFragment newInstance(String data,String id,String matchData,int TeamGSMID,int TeamOptaID,int GoalsOne,int GoalsTwo,String TeamOneName,String TeamTwoName,String Date) {

        TeamFormationContentFragment f = new TeamFormationContentFragment();

        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("id", id);
        args.putString("matchData",matchData);
        args.putInt("TeamGSMID", TeamGSMID);
        args.putInt("TeamOptaID", TeamOptaID);
        args.putInt("GoalsOne", GoalsOne);
        args.putInt("GoalsTwo", GoalsTwo);
        args.putString("TeamOneName",TeamOneName);
        args.putString("TeamTwoName",TeamTwoName);
        args.putString("Date",Date);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, strings fall back to "" and ints to -1; a -1 for both goals leaves
        // the score out of the header.
        data = getArguments() != null ? getArguments().getString("data") : "";
        id = getArguments() != null ? getArguments().getString("id") : ""; 
        Formation = getArguments() != null ? getArguments().getInt("Formation") : -1;
        TeamGSMID = getArguments() != null ? getArguments().getInt("TeamGSMID") : -1;
        TeamOptaID = getArguments() != null ? getArguments().getInt("TeamOptaID") : -1;
        GoalsOne = getArguments() != null ? getArguments().getInt("GoalsOne") : -1;
        GoalsTwo = getArguments() != null ? getArguments().getInt("GoalsTwo") : -1;
        TeamOneName = getArguments() != null ? getArguments().getString("TeamOneName") : "";
        TeamTwoName = getArguments() != null ? getArguments().getString("TeamTwoName") : "";
        Date = getArguments() != null ? getArguments().getString("Date") : "";
        matchData = getArguments() != null ? getArguments().getString("matchData") : "";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_team_formation_content, container, false);
        
        ImageView imgTeamFlagFormation = (ImageView)mView.findViewById(R.id.imgTeamFlagFormation);
        // The flag is found by a resource name built from the team id; for example, id 12 gives
        // the drawable flag_12.
        imgTeamFlagFormation.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+String.valueOf(TeamGSMID), "drawable", getActivity().getPackageName())));

        TextView txtTeam = (TextView)mView.findViewById(R.id.txtTeam);
        txtTeam.setText(TeamOneName);

        String[] Months = {"JANEIRO","FEVEREIRO","MAR\u00c7O","ABRIL","MAIO","JUNHO","JULHO","AGOSTO","SETEMBRO","OUTUBRO","NOVEMBRO","DEZEMBRO"};

        Calendar mCalendar = Calendar.getInstance();
        // Date is split at its first space, and the day/month part before it gives the label; for
        // example, "14/06 16:00" gives mDate "14/06".
        String s= Date.split(" ")[1];
        String mDate= Date.split(" ")[0];

        mCalendar.set(2014, Integer.parseInt(mDate.split("/")[1]), Integer.parseInt(mDate.split("/")[0]));

        // The month number minus one indexes Months, so "14/06" becomes "14 DE JUNHO DE 2014".
        String mDateLabel=mDate.split("/")[0]+" DE "+Months[Integer.parseInt(mDate.split("/")[1])-1]+" DE 2014";

        TextView txtTeamWithInfo = (TextView)mView.findViewById(R.id.txtTeamWithInfo);
        
        String Goals="";
        // The score is left out only when both goals are -1; for example, 2 and 1 give "2-1 A - B
        // / 14 DE JUNHO DE 2014".
        if(!(GoalsOne==-1 && GoalsTwo==-1)){
            Goals=String.valueOf(GoalsOne)+"-"+String.valueOf(GoalsTwo)+" ";
        }
        
        txtTeamWithInfo.setText(Goals+TeamOneName+" - "+TeamTwoName+" / "+mDateLabel);

        try {
           // Parses a map-like text such as "{a=X, b=Y}" into a→X, b→Y. A name holding "," or "="
           // splits wrongly. An entry without "=" is skipped, and the entries after it are still
           // read.
           String Players=(new JSONObject(matchData)).getString("Players");
           Players=Players.replace("}","").replace("{","");

            String[] mPlayer= Players.split(",");
            for(int i=0;i<mPlayer.length;i++){
                // Splitting on "," leaves a leading space on every entry but the first; only that
                // single space is dropped so the keys match.
                if(mPlayer[i].startsWith(" ")){
                    mPlayer[i]=mPlayer[i].replaceFirst(" ","");
                }
                if(mPlayer[i].contains("=")){
                    // Only the text between the first and second "=" is kept as the name; a
                    // repeated key keeps the last name read.
                    mPlayersMap.put(mPlayer[i].split("=")[0],mPlayer[i].split("=")[1]);
                }
            }

        } catch (Exception e) {
            // On a parse failure the map keeps the entries added so far, and the view is still
            // built and returned.
            e.printStackTrace();
        }

        final ImageView Field = (ImageView)mView.findViewById(R.id.field);
        Field.setImageResource(R.drawable.fieldimage);

        mMeasured=false;
        Field.getViewTreeObserver().addOnGlobalLayoutListener(new
            ViewTreeObserver.OnGlobalLayoutListener() {            
                  @Override
                  public void onGlobalLayout() {
                    // The listener is never removed and fires on every layout pass, so this flag,
                    // cleared for each new view, limits the work to the view's first pass.
                    if(!mMeasured) {
                        // Here you can get the size!
                        mMeasured=true;

                        ImageView Field = (ImageView)getView().findViewById(R.id.field);

                        int Width= Field.getWidth();
                        int Height= Field.getHeight();

                        // With a zero size nothing is drawn, and since the flag is already set, no
                        // later layout pass tries again.
                        if(Width>0 && Height>0){
                            try {

                                JSONArray mEvents = (new JSONObject(matchData)).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
                                ArrayList<TextView> mPlayers=new ArrayList<TextView>();

                                // Eleven starter labels are styled up front: white bold 12sp text
                                // with 2dp padding on each side; label j later shows starter j.
                                for(int i=0;i<11;i++){
                                    TextView mText= new TextView(getActivity());
                                    mText.setLayoutParams(new
                                            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    mText.setTextColor(Color.parseColor("#FFFFFF"));
                                    mText.setBackgroundResource(R.drawable.black_rounded_box_rectangle);
                                    mText.setTypeface(Typeface.DEFAULT_BOLD);
                                    mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                                    mText.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()),
                                                     (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()),
                                                     (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()),
                                                     (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
                                    mPlayers.add(mText);
                                }

                                // Every event is scanned; each one with type_id 34 and this team's
                                // team_id sets the player keys from qualifier 30, the formation id
                                // from 130 and the label prefixes from 131. A later matching event
                                // therefore overwrites an earlier one.
                                for(int i=0;i<mEvents.length();i++){
                                    JSONObject mEvent= mEvents.getJSONObject(i);
                                    if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id"))==34){
                                        if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id"))==TeamOptaID){
                                            JSONArray Q=mEvents.getJSONObject(i).getJSONArray("Q");

                                            for(int j=0;j<Q.length();j++){
                                                if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"))==30){
                                                    // The value is split on a comma plus a space, so "5,
                                                    // 9, 12" gives the three keys "5", "9" and "12".
                                                    mPlayersArray=Q.getJSONObject(j).getJSONObject("@attributes").getString("value").split(", ");
                                                }
                                                else if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"))==130){
                                                    Formation=Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"));
                                                }
                                                else if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"))==131){
                                                    mPlayersPosicionTitulares=Q.getJSONObject(j).getJSONObject("@attributes").getString("value").split(", ");
                                                }
                                            }
                                        }

                                    }
                                }

                                JSONArray mPositions = new JSONArray(data);

                                RelativeLayout mRelativeLayout = (RelativeLayout)getView().findViewById(R.id.rlTeamLineUps);
                                TextView txtSuplentes = (TextView)getView().findViewById(R.id.txtSuplentes);

                                ProgressDialog mDialog= new ProgressDialog(getActivity());
                                mDialog.setMessage("Carregando...");

                                for(int i=0;i<mPositions.length();i++){
                                    // Only the formation entry whose "formation-id" equals the id
                                    // read from qualifier 130 is drawn.
                                    if(mPositions.getJSONObject(i).getInt("formation-id")==Formation){

                                        JSONArray mPlayerPos = mPositions.getJSONObject(i).getJSONArray("formation");

                                        for(int j=0;j<mPlayers.size();j++){

                                            TextView mPlayer = mPlayers.get(j);
                                            // Label j joins prefix j, a dot and the name of key j;
                                            // for example, prefix "1" and name X give "1. X".
                                            mPlayer.setText(mPlayersPosicionTitulares[j] + ". " + mPlayersMap.get(mPlayersArray[j]));

                                            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)mPlayer.getLayoutParams();

                                            double PlayerX=mPlayerPos.getJSONObject(j).getDouble("x");
                                            double PlayerY= mPlayerPos.getJSONObject(j).getDouble("y");

                                            int FieldWidth= Field.getWidth();
                                            int FieldHeight= Field.getHeight();

                                            // Each point is scaled by the measured pitch: x is
                                            // shifted by 0.15 and multiplied by 1.15 times the
                                            // width, and y is shifted by 0.05 and multiplied by
                                            // the height. For example, x 0.5 on a 400px width
                                            // gives 0.35 × 460 = 161px, and y 0.5 on a 600px
                                            // height gives 0.45 × 600 = 270px.
                                            mParams.leftMargin=(int)((PlayerX-0.15f)*(FieldWidth*1.15f));
                                            mParams.topMargin=(int)((PlayerY-0.05f)*(FieldHeight));
                                            mPlayer.setLayoutParams(mParams);
                                            mRelativeLayout.addView(mPlayer);

                                        }

                                    }
                                }

                                // Keys from index 11 on are appended to the view's current text as
                                // names joined by commas with no space, the last without a
                                // trailing comma; for example, 14 keys give "X,Y,Z".
                                for(int i=11;i<mPlayersArray.length;i++){
                                    txtSuplentes.setText( (i==(mPlayersArray.length-1)) ?  txtSuplentes.getText()+""+mPlayersMap.get(mPlayersArray[i]): txtSuplentes.getText()+""+mPlayersMap.get(mPlayersArray[i])+",");
                                }
                            } catch (Exception e) {
                               // Any failure stops the drawing at that point; labels already added
                               // stay on screen.
                               e.printStackTrace();
                            }
                       }
                    }
                }
            });

        return mView;
    }

}
