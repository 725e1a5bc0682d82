/*
 * Shows a match's key incidents: a header with both flags, team names, the score and a
 * weekday-style date, then one row per incident read from a JSON match feed. Both constructors end
 * with the match values in the arguments bundle or in fields, and onCreate copies the bundle back
 * into the fields. onViewCreated fills the header, turns the "Players" text into mPlayersMap, then
 * walks the "Event" array in order and calls addEvent for each event it recognizes, so rows appear
 * in feed order. addEvent appends each row and a divider to the llKeyEvents layout, which it finds
 * through the activity.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.key_incidents;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.match_details.MatchDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyIncidentsFragment extends Fragment {

    /**
     * Match values set by the full constructor and overwritten in onCreate from the arguments
     * bundle; onViewCreated reads them to build the header and the incident list.
     */
    int TeamOneGSMID;
    int TeamTwoGSMID;
    int TeamOneOptaID;
    int TeamTwoOptaID;
    int MatchStatus;
    int GoalsOne;
    int GoalsTwo;
    String Group;
    String mDate;
    String TeamOneName;
    String TeamTwoName;
    String matchData;
    

    /**
     * Player id text to player name, filled from the feed's "Players" entry before the events are
     * read, so every incident row can look up names by the event's player_id.
     */
    Map<String, String> mPlayersMap = new HashMap<String, String>();
    

    /**
     * Copies each value into its field, then stores the same values in the arguments bundle.
     */
    public KeyIncidentsFragment(int teamOneGSMID, int teamTwoGSMID, int teamOneOptaID, int teamTwoOptaID,
			int matchStatus, int goalsOne, int goalsTwo, String group, String date, String teamOneName,
			String teamTwoName, String matchData) {
		super();
		TeamOneGSMID = teamOneGSMID;
		TeamTwoGSMID = teamTwoGSMID;
		TeamOneOptaID = teamOneOptaID;
		TeamTwoOptaID = teamTwoOptaID;
		MatchStatus = matchStatus;
		GoalsOne = goalsOne;
		GoalsTwo = goalsTwo;
		Group = group;
		mDate = date;
		TeamOneName = teamOneName;
		TeamTwoName = teamTwoName;
		this.matchData = matchData;
		// The values go into the arguments too: the framework re-creates this screen through the
		// no-argument constructor below, and onCreate reads them back.
		setArguments(MatchDetailsFragment.matchArguments(TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID, MatchStatus, GoalsOne, GoalsTwo, Group, mDate, TeamOneName, TeamTwoName, matchData));
	}

	/**
	 * Leaves every field at its default until onCreate fills it from the arguments.
	 */
	public KeyIncidentsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must exist and carry the keys read below, as the full constructor's
		// setArguments call provides; the keys must match the ones matchArguments writes.
		Bundle args = getArguments();
		TeamOneGSMID = args.getInt("TeamOneGSMID");
		TeamTwoGSMID = args.getInt("TeamTwoGSMID");
		TeamOneOptaID = args.getInt("TeamOneOptaID");
		TeamTwoOptaID = args.getInt("TeamTwoOptaID");
		MatchStatus = args.getInt("MatchStatus");
		GoalsOne = args.getInt("GoalsOne");
		GoalsTwo = args.getInt("GoalsTwo");
		Group = args.getString("Group");
		mDate = args.getString("Date");
		TeamOneName = args.getString("TeamOneName");
		TeamTwoName = args.getString("TeamTwoName");
		matchData = args.getString("matchData");
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_key_incidents, container, false);
    };

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView navTitle = (TextView)view.findViewById(R.id.nav_bar_title);
        navTitle.setText("Eventos-chave");

        TextView team1_goals = (TextView) view.findViewById(R.id.team1_goals);
        // A goal count of -1 skips this block, so the score view keeps the text and visibility the
        // layout gives it.
        if(GoalsOne != -1){
        	team1_goals.setText(String.valueOf(GoalsOne));
        	team1_goals.setVisibility(View.VISIBLE);
        }
        TextView team2_goals = (TextView) view.findViewById(R.id.team2_goals);
        if(GoalsTwo != -1){
        	team2_goals.setText(String.valueOf(GoalsTwo));
        	team2_goals.setVisibility(View.VISIBLE);
        }

        String[] Days = {"DOMINGO","SEGUNDA-FEIRA","TERÇA-FEIRA","QUARTA-FEIRA","QUINTA-FEIRA","SEXTA-FEIRA","SABADO"};        
        // mDate must contain a space: the part before it is the day and month as "dd/MM", and a
        // value without a space makes the index 1 split throw outside the try below.
        String s = mDate.split(" ")[1];
        String mDateAux = mDate.split(" ")[0];
        try {
			// The date text has no year, so one is appended before parsing with the "dd/MM/yyyy"
			// pattern.
			mDateAux = mDateAux+"/"+"2014";

			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			Date MatchDate = format.parse(mDateAux);
			
			Time mTime = new Time();
			mTime.set(MatchDate.getTime());
			// Time.month counts from 0, hence the +1; for example "12/06" becomes "12/06/2014",
			// which parses to a Thursday and gives "QUINTA-FEIRA 12/6".
			mDateAux = Days[mTime.weekDay]+" "+mTime.monthDay+"/"+(mTime.month+1);        	


			
		} catch (Exception e) {
			// If parsing fails, mDateAux keeps the appended "dd/MM/2014" text and is still shown
			// below.
			e.printStackTrace();
		}
        

        ImageView imgTeamFlag01 = (ImageView) view.findViewById(R.id.team1_flag);
        // The drawable is found by name from the team's GSM id, e.g. id 123 gives "flag_123";
        // getIdentifier returns 0 when no drawable has that name.
        imgTeamFlag01.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(TeamOneGSMID), "drawable", view.getContext().getPackageName())));

        ImageView imgTeamFlag02 = (ImageView) view.findViewById(R.id.team2_flag);
        imgTeamFlag02.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(TeamTwoGSMID), "drawable", view.getContext().getPackageName())));

        TextView txtTeamOneName = (TextView) view.findViewById(R.id.team1_name);
        txtTeamOneName.setText(TeamOneName);
        
        TextView txtTeamTwoName = (TextView) view.findViewById(R.id.team2_name);
        txtTeamTwoName.setText(TeamTwoName);
        
        TextView txtMatchSmallInfo = (TextView) view.findViewById(R.id.venue);
        // The view named venue shows the formatted date built above.
        txtMatchSmallInfo.setText(mDateAux);

        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);


        // This screen's own refresh button is hidden while it shows.
        ImageView mRefresButton = (ImageView) view.findViewById(R.id.nav_bar_refresh);
        mRefresButton.setVisibility(View.INVISIBLE);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back pops the fragment back stack rather than finishing the activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        
    	

       
        
        

    	try{
            // "Players" holds a map-like text of the form {id=name, id=name, ...}
            String Players = (new JSONObject(matchData)).getString("Players");
            // With the braces removed, for example "{101=Alpha, 102=Beta}" becomes "101=Alpha,
            // 102=Beta", which splits on commas into "101=Alpha" and " 102=Beta"; the leading
            // space is dropped below, so the map gets 101 to Alpha and 102 to Beta. A name that
            // itself contains a comma is split across entries, and only the text between the first
            // and second "=" is kept.
            Players = Players.replace("}","").replace("{","");
            
            String[] mPlayer = Players.split(",");
            for (int i = 0; i < mPlayer.length; i++) {
            	if(mPlayer[i].startsWith(" ")){
            		mPlayer[i] = mPlayer[i].replaceFirst(" ", "");
            	}
            	// An entry without "=" is skipped, and the players after it are still read. A
            	// player id missing from the map shows as "null" in the row text.
            	if(mPlayer[i].contains("=")){
            		mPlayersMap.put(mPlayer[i].split("=")[0], mPlayer[i].split("=")[1]);
            	}
			}
    		
    	}catch(Exception e){
    		// A failure here leaves the map with whatever entries were read, and the event list is
    		// still built.
    		e.printStackTrace();
    	}
    	
    	
    	try {
			// Events are read from matchData at Games, then Game, then the "Event" array; each
			// event keeps its fields as strings under "@attributes".
			JSONObject m = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game");
			
			JSONArray mEvents = m.getJSONArray("Event");
			
			ArrayList <Integer> Sustituciones = new ArrayList<Integer>();
			
			// One flag per period label, so each label is added at most once even when the feed
			// holds several events with the same type_id and period_id pair.
			Boolean InicioPartido = false;
			Boolean InicioSegundoTiempo = false;
			Boolean FinPrimerTiempo = false;
			Boolean FinSegundoTiempo = false;
			Boolean InicioPrimerTiempoExtra = false;
			Boolean InicioSegundoTiempoExtra = false;
			Boolean FinPrimerTiempoExtra = false;
			Boolean FinSegundoTiempoExtra = false;
			Boolean InicioEtapaPenales = false;
			Boolean FinEtapaPenales = false;
			Boolean FinJuego = false;
			
			// Minute of the latest event whose min was above 0, used for the "Final do Jogo" row
			// instead of that event's own min.
			int  LastMinute = 0;
			
			for (int i = 0; i < mEvents.length(); i++) {
				JSONObject mEvent = mEvents.getJSONObject(i);
				
				// Each branch below pairs a type_id with a period_id and adds a fixed label with
				// isPeriodMark true; the chain is checked in order, so an event takes only the
				// first branch it matches.
				if((Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 32) && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 1){
					if(!InicioPartido){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Início do jogo",true);
						InicioPartido = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 32 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 2){
					if(!InicioSegundoTiempo){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Início da segunda parte",true);	
						InicioSegundoTiempo = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 30 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 1){
					if(!FinPrimerTiempo){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Intervalo",true);	
						FinPrimerTiempo = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 30 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 2){
					if(!FinSegundoTiempo){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Fim da Segunda parte",true);	
						FinSegundoTiempo = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 32 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 3){
					if(!InicioPrimerTiempoExtra){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Início primeira prorrogação",true);	
						InicioPrimerTiempoExtra = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 30 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 3){
					if(!FinPrimerTiempoExtra){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Fim primeira prorrogação",true);	
						FinPrimerTiempoExtra = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 32 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 4){
					if(!InicioSegundoTiempoExtra){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Inicio segunda prorrogação",true);	
						InicioSegundoTiempoExtra = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 30 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 4){
					if(!FinSegundoTiempoExtra){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Fim segunda prorrogação",true);	
						FinSegundoTiempoExtra = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 32 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 5){
					if(!InicioEtapaPenales){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Início Etapa Penal",true);	
						InicioEtapaPenales = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 30 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 5){
					if(!FinEtapaPenales){
						addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.goalicon, "Final da disputa de pênaltis",true);	
						FinEtapaPenales = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 30 && Integer.parseInt(mEvent.getJSONObject("@attributes").getString("period_id")) == 14){
					if(!FinJuego){
						// For example, if the last event with a positive min was at 93 and this
						// event carries min 0, the row shows 93'.
						addEvent(LastMinute, R.drawable.goalicon, "Final do Jogo",true);
						FinJuego = true;
					}
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18){
					
					JSONArray Q = mEvent.getJSONArray("Q");
					
					for (int j = 0; j < Q.length(); j++) {
						
						// Qualifier 55 links the player-off event to its matching player-on event (type 19)
						if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55){
		
							// Scans the whole event list, before and after the current one, for
							// the event whose event_id equals the qualifier's value, e.g. value
							// "245" matches the type 19 event with event_id 245; no match means no
							// row.
							for (int h = 0; h < mEvents.length(); h++) {
								
								
						
								if(Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("type_id")) == 19 && 
										Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("event_id")) == 
										Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"))){
									
									addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, "Sai " + mPlayersMap.get(mEvent.getJSONObject("@attributes").getString("player_id")) +" Entra " + mPlayersMap.get(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("player_id")),false);	

									// Setting both counters to their lengths ends the scan and the
									// qualifier loop, so one substitution adds a single row.
									h = mEvents.length();
									j = Q.length();
								}
		
								
							}
						}
						
					}
					
					
					
		
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17){
					
					JSONArray Q = mEvent.getJSONArray("Q");
					
					// Defaults apply when neither qualifier 31 nor 33 is present: the row then
					// shows the yellow card icon and only the player name.
					int Tarjeta = R.drawable.yellowcardicon;
					String Mensaje = "";
					
					for (int j = 0; j < Q.length(); j++) {
						
						// The first qualifier that is 31 or 33 decides the card and stops the
						// loop; 31 gives the yellow icon and text, 33 the red ones.
						if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31){
							
							Tarjeta = R.drawable.yellowcardicon;
							Mensaje = "Cartão amarelo para ";
							j = Q.length();	
							
						}else if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33){
							
							Tarjeta = R.drawable.redcard;
							Mensaje = "Cartão vermelho para ";
							j = Q.length();
							
						}
						
					}
					
					addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), Tarjeta, Mensaje + mPlayersMap.get(mEvent.getJSONObject("@attributes").getString("player_id")),false);	
					
				}else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 16){
					
					
					JSONArray Q = mEvent.getJSONArray("Q");
					
					Boolean EnContra = false;
					
					// Every qualifier is checked, and any single 28 makes the text "Gol contra"
					// instead of "Gol de".
					for (int j = 0; j < Q.length(); j++) {
						
						if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28){
							EnContra = true;
						}

						
					}
					
					
					addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon, "Gol " + (EnContra ? "contra ":"de ") + mPlayersMap.get(mEvent.getJSONObject("@attributes").getString("player_id")), false);	
					
				}
				
				
				// Updated after the event is handled, so the final row uses minutes from earlier
				// events only; events with min 0 or below leave it unchanged.
				if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0){
					LastMinute = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
				}
				
				
			}
			
	      
			
			
		} catch (Exception e) {
			// Any missing key or non-numeric value stops the whole loop; rows already added stay
			// on screen and the rest of the feed is skipped.
			e.printStackTrace();
		}
        
    	
    }
    
    
    /**
     * Builds one horizontal row of minute, icon and detail text and appends it, then a divider, to
     * the llKeyEvents layout, so calls must come in the order rows should appear. The isPeriodMark
     * branches both set the same background color.
     */
    public void addEvent(int Min, int Icon, String EventDetail,Boolean isPeriodMark){
    	
    	// The container is looked up through the activity rather than through this fragment's
    	// view.
    	LinearLayout llKeyEvents = (LinearLayout) getActivity().findViewById(R.id.llKeyEvents);
    	
    	LinearLayout mEventContainer = new LinearLayout(getActivity());
    	
    	// The 8 dip top and bottom padding is turned into pixels for the current screen density.
    	mEventContainer.setPadding(0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));

    	mEventContainer.setBackgroundColor(Color.parseColor("#383838"));
    	
    	
    	mEventContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    	if(isPeriodMark){
    		mEventContainer.setBackgroundColor(Color.parseColor("#383838"));
    	}else{
    		mEventContainer.setBackgroundColor(Color.parseColor("#383838"));	
    	}
    	
    	
    	
    	TextView mMins = new TextView(getActivity());
    	// The three children get weights .45, .30 and .35 for the minute, the icon and the detail
    	// text.
    	LinearLayout.LayoutParams mMinsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float).45);
    	mMinsParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, 0, 0);
    	mMinsParams.gravity = Gravity.CENTER_VERTICAL;
        mMins.setTextColor(Color.parseColor("#FFFFFF"));
        mMins.setTypeface(Typeface.DEFAULT_BOLD);
    	// The minute is shown with a trailing apostrophe, e.g. 45 becomes "45'".
    	mMins.setText(String.valueOf(Min) + "'");
    	mEventContainer.addView(mMins,mMinsParams);
    
    	ImageView mEventIcon = new ImageView(getActivity());    	
    	LinearLayout.LayoutParams mEventIconParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float).30);
    	mEventIconParams.gravity = Gravity.CENTER_VERTICAL;
    	mEventIcon.setImageResource(Icon);
    	mEventContainer.addView(mEventIcon,mEventIconParams);
    	
    	TextView mEventDetail = new TextView(getActivity());
    	LinearLayout.LayoutParams mEventDetailParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float).35);
    	mEventDetailParams.gravity = Gravity.CENTER_VERTICAL;
        mEventDetail.setTextColor(Color.parseColor("#FFFFFF"));
        mEventDetail.setText(EventDetail);
        mEventDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        mEventContainer.addView(mEventDetail,mEventDetailParams);
        
        // The row is added before its 1 dip white divider, so each row is followed by its own
        // line.
        llKeyEvents.addView(mEventContainer);
        
        View mLine = new View(getActivity());
        mLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
        mLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
        llKeyEvents.addView(mLine);
    		
    }
    
    
}
