/*
 * Shows a match statistics screen for two teams: a header with flags, names, goals and a weekday
 * date, then five sections of per-team counts computed from the JSON event feed held in matchData.
 * Values arrive through the constructor, are mirrored into the fragment arguments and are read
 * back in onCreate, so a re-created instance has them too. onCreateView inflates the layout;
 * onViewCreated fills the header, appends small flags to the five section title rows, then calls
 * the five calcular methods. Each of those parses matchData on its own, walks every event once,
 * tallies counts for team one or for everybody else, and writes them into views found through
 * getView().
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.match_statistics;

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
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.match_details.MatchDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchStatisticsFragment extends  Fragment{

	/**
	 * Used only to build flag drawable names of the form flag_<id>, so a drawable with that name
	 * must exist for each team.
	 */
	int TeamOneGSMID;
	int TeamTwoGSMID;
	/**
	 * Each event's team_id is compared with TeamOneOptaID; an event with any other team_id,
	 * including one belonging to neither team, is tallied for team two.
	 */
	int TeamOneOptaID;
	int TeamTwoOptaID;
	
	int  MatchStatus;
	/**
	 * Header goal counts; -1 means no score is known, and the goal view then keeps its layout
	 * visibility.
	 */
	int GoalsOne; 
	int GoalsTwo; 
	String Group;
	/**
	 * Expected as a day/month token, a space and a second token; onViewCreated splits on the space
	 * and rebuilds the first token into a weekday text.
	 */
	String Date; 
	String TeamOneName;
	String TeamTwoName;
	/**
	 * Event feed as JSON text, parsed separately by each calcular method.
	 */
	String matchData;
	
	public MatchStatisticsFragment(int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID,
			int TeamTwoOptaID, int MatchStatus, int GoalsOne, int GoalsTwo,
			String Group, String Date, String TeamOneName, String TeamTwoName, String matchData) {

		this.TeamOneGSMID = TeamOneGSMID;
		this.TeamTwoGSMID = TeamTwoGSMID;
		this.TeamOneOptaID = TeamOneOptaID;
		this.TeamTwoOptaID = TeamTwoOptaID;

		this.MatchStatus = MatchStatus;
		this.GoalsOne = GoalsOne;
		this.GoalsTwo = GoalsTwo;
		this.Group = Group;
		this.Date = Date;
		this.TeamOneName = TeamOneName;
		this.TeamTwoName = TeamTwoName;
		
		this.matchData = matchData;
		// The values go into the arguments too: the framework re-creates this screen through the
		// no-argument constructor below, and onCreate reads them back.
		setArguments(MatchDetailsFragment.matchArguments(TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID, MatchStatus, GoalsOne, GoalsTwo, Group, Date, TeamOneName, TeamTwoName, matchData));
	}

	/**
	 * Used by the framework when it re-creates the fragment; the fields are then filled only from
	 * the arguments read in onCreate.
	 */
	public MatchStatisticsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() returns null for an instance built with the no-argument constructor and
		// no setArguments call, and every read below would then fail. Missing keys give 0 for the
		// ints and null for the strings.
		Bundle args = getArguments();
		TeamOneGSMID = args.getInt("TeamOneGSMID");
		TeamTwoGSMID = args.getInt("TeamTwoGSMID");
		TeamOneOptaID = args.getInt("TeamOneOptaID");
		TeamTwoOptaID = args.getInt("TeamTwoOptaID");
		MatchStatus = args.getInt("MatchStatus");
		GoalsOne = args.getInt("GoalsOne");
		GoalsTwo = args.getInt("GoalsTwo");
		Group = args.getString("Group");
		Date = args.getString("Date");
		TeamOneName = args.getString("TeamOneName");
		TeamTwoName = args.getString("TeamTwoName");
		matchData = args.getString("matchData");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView navTitle = (TextView) view.findViewById(R.id.nav_bar_title);
		navTitle.setText("NÚMEROS DO JOGO");

		TextView team1_goals = (TextView) view.findViewById(R.id.team1_goals);
		// -1 marks an unknown score; any other value is written and the view is made visible.
		if (GoalsOne != -1) {
			team1_goals.setText(String.valueOf(GoalsOne));
			team1_goals.setVisibility(View.VISIBLE);
		}

		TextView team2_goals = (TextView) view.findViewById(R.id.team2_goals);
		if (GoalsTwo != -1) {
			team2_goals.setText(String.valueOf(GoalsTwo));
			team2_goals.setVisibility(View.VISIBLE);
		}
		
		// Indexed by Time.weekDay, which counts 0 for Sunday through 6 for Saturday, so this order
		// must start on Sunday.
		String[] Days  = {"DOMINGO","SEGUNDA-FEIRA","TERÇA-FEIRA","QUARTA-FEIRA","QUINTA-FEIRA","SEXTA-FEIRA","SABADO"};
		
		// Date must contain a space, otherwise index 1 throws here, outside the try below, and the
		// exception leaves onViewCreated.
		String mTime = (Date.split(" ")[1]);
		String mDateAux = Date.split(" ")[0];
		
		Calendar.getInstance();

		
		try
		{
			// The year is appended before parsing, so if parsing fails the venue view shows this
			// extended text rather than the original token. Example: "12/06" becomes "12/06/2014".
			mDateAux = mDateAux + "/" + "2014";
			
			// SimpleDateFormat and the no-argument Time both use the default time zone, so the
			// parsed midnight keeps its calendar day when handed to Time.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			
			Date MatchDate = formatter.parse(mDateAux);
			
			Time mTimeAWeekDay = new Time();
			mTimeAWeekDay.set(MatchDate.getTime());
			
			// Worked example: "12/06/2014" parses to a Thursday, weekDay 4, so the text becomes
			// "QUINTA-FEIRA 12/6". Time.month is zero-based, hence the +1, and leading zeros
			// disappear because the numbers are printed as ints.
			mDateAux = Days[mTimeAWeekDay.weekDay] +" " + mTimeAWeekDay.monthDay + "/" + (mTimeAWeekDay.month+1) ;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		ImageView imgTeamFlag01 = (ImageView) view.findViewById(R.id.team1_flag);
		// getIdentifier returns 0 when no drawable named flag_<id> exists, and getDrawable then
		// throws, ending onViewCreated before any statistics are filled.
		imgTeamFlag01.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+ String.valueOf(this.TeamOneGSMID),"drawable", view.getContext().getPackageName())));
		
		ImageView imgTeamFlag02 = (ImageView) view.findViewById(R.id.team2_flag);
		imgTeamFlag02.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+ String.valueOf(this.TeamTwoGSMID),"drawable", view.getContext().getPackageName())));
		
		TextView txtTeamOneName = (TextView) view.findViewById(R.id.team1_name);
		txtTeamOneName.setText(this.TeamOneName);
		
		TextView txtTeamTwoName = (TextView) view.findViewById(R.id.team2_name);
		txtTeamTwoName.setText(this.TeamTwoName);
		
		TextView txtMatchSmallInfo = (TextView) view.findViewById(R.id.venue);
		// The venue view receives the weekday and date text built above.
		txtMatchSmallInfo.setText(mDateAux);

		ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
		// This screen's own refresh button is hidden while it is shown.
		ImageView mRefresButton = (ImageView) view.findViewById(R.id.nav_bar_refresh);
		mRefresButton.setVisibility(View.INVISIBLE);
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the top entry of the activity's fragment back stack.
				MatchStatisticsFragment.this.getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		LinearLayout llDisparosTitle = (LinearLayout) view.findViewById(R.id.llDisparosTitle);
		LinearLayout llPasesTitle = (LinearLayout) view.findViewById(R.id.llPasesTitle);
		LinearLayout llAtaqueTitle = (LinearLayout) view.findViewById(R.id.llAtaqueTitle);
		LinearLayout llDefensaTitle = (LinearLayout) view.findViewById(R.id.llDefensaTitle);
		LinearLayout llFaltasTitle = (LinearLayout) view.findViewById(R.id.llFaltasTitle);
		
		// Collects the five section title rows so the same pair of small flags can be appended to
		// each in one loop.
		ArrayList<LinearLayout> mLayouts = new ArrayList<LinearLayout>();
		mLayouts.add(llDisparosTitle);
		mLayouts.add(llPasesTitle);
		mLayouts.add(llAtaqueTitle);
		mLayouts.add(llDefensaTitle);
		mLayouts.add(llFaltasTitle);
		
		for(int i = 0; i < mLayouts.size();i++)
		{
			// 30 dp is converted to pixels for the current screen density. The 0.35 weight applies
			// when the row shares extra space by weight, and one params object serves both flags
			// of a row.
			LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics())	,(float) 0.35 );
			mImageParams.gravity = Gravity.CENTER_VERTICAL;
			
			ImageView mTeamOneSmallFlag = new ImageView(view.getContext());
			mTeamOneSmallFlag.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+ String.valueOf(this.TeamOneGSMID),"drawable", view.getContext().getPackageName())));
			ImageView mTeamTwoSmallFlag = new ImageView(view.getContext());
			mTeamTwoSmallFlag.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+ String.valueOf(this.TeamTwoGSMID),"drawable", view.getContext().getPackageName())));
			
			// Appended after whatever children the layout already gives the row, team one's flag
			// first.
			mLayouts.get(i).addView(mTeamOneSmallFlag, mImageParams);
			mLayouts.get(i).addView(mTeamTwoSmallFlag, mImageParams);
		}
		
		
		// Each method must run after the view exists, because it looks up its target views through
		// getView(). The five are independent: each re-parses matchData, and a failure in one is
		// caught inside it, leaving only that section at the layout's defaults.
		calcularDisparos();	
		calcularPases();
		calcularAtaque();
		calcularDefensa();
		calcularFaltas();

	}
	
	public void calcularDisparos ()
	{
		int todosA = 0;
		int todosB = 0;
		
		int golesA = 0;
		int golesB = 0;
		
		int aPuertaA = 0;
		int aPuertaB = 0;
		
		int desviadoA = 0;
		int desviadoB = 0;
		
		int blocadoA = 0;
		int blocadoB = 0;
		
		 try
		 {
			 // Path through the feed: Games, then Game, then its Event array; a missing level
			 // throws and the whole section stays unfilled.
			 JSONObject objJSON = new JSONObject(matchData);
			 JSONArray Events = objJSON.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
			 for ( int i = 0; i < Events.length();i++)
			 {
				 JSONObject Event = Events.getJSONObject(i);
				 // Attributes are stored as strings and parsed here; a missing or non-numeric one
				 // throws and aborts the loop, so no count of this section is written.
				 int type = Integer.parseInt(Event.getJSONObject("@attributes").getString("type_id"));
				 Integer.parseInt(Event.getJSONObject("@attributes").getString("outcome"));
				 int team_id = Integer.parseInt(Event.getJSONObject("@attributes").getString("team_id"));
				 //16: Goal
				 if ( type == 16)
				 {
					 if ( team_id == this.TeamOneOptaID )
					 {
						 golesA++;
						 aPuertaA++;
						 todosA++;
					 }
					 else
					 {
						 golesB++;
						 aPuertaB++;
						 todosB++;
					 }
				 }
				// type == 13 or type == 14
				 if ( type == 13 || type == 14)
				 {
					 if ( team_id == this.TeamOneOptaID)
					 {
						 todosA++;
						 desviadoA++;
					 }
					 else
					 {
						 todosB++;
						 desviadoB++;
					 }
				 }
				// 15: disparo a puerta, o blocado si tiene Q 82
				 if ( type == 15)
				 {
					 Boolean tiene82 = false;
					 
					 // A type 15 event without a Q array throws here, which abandons the whole
					 // section.
					 JSONArray Q = Event.getJSONArray("Q");
					 for ( int j = 0; j < Q.length();j++)
					 {
						 int qualifier_id = Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"));
						 // Each qualifier entry with id 82 adds one blocked attempt, and tiene82
						 // keeps the event from also counting as on target.
						 if ( qualifier_id	 == 82)
						 {
							 tiene82 = true;
							 if ( team_id == this.TeamOneOptaID)
							 {
								 todosA++;
								 blocadoA++;
							 }
							 else
							 {
								 todosB++;
								 blocadoB++;
							 }
						 }
								 
					 }
					 
					 // With no qualifier 82 found, the event counts once as on target.
					 if (!tiene82)
					 {
						 if (team_id == this.TeamOneOptaID)
						 {
							todosA++;
							aPuertaA++;
						}
						else
						{
							todosB++;
							aPuertaB++;
						}
					 }
					 
				 }
				 
			 }
			 
			 // Views are written only after the loop finishes, so any exception above leaves every
			 // value of this section as the layout had it.
			 TextView txtTodosIntentosTeam01 = (TextView) this.getView().findViewById(R.id.txtTodosIntentosTeam01);
			 txtTodosIntentosTeam01.setText(String.valueOf(todosA));
			 
			 TextView txtTodosIntentosTeam02 = (TextView) this.getView().findViewById(R.id.txtTodosIntentosTeam02);
			 txtTodosIntentosTeam02.setText(String.valueOf(todosB));
			 
			 TextView txtGolesTeam01 = (TextView) this.getView().findViewById(R.id.txtGolesTeam01);
			 txtGolesTeam01.setText(String.valueOf(golesA));
			 
			 TextView txtGolesTeam02 = (TextView) this.getView().findViewById(R.id.txtGolesTeam02);
			 txtGolesTeam02.setText(String.valueOf(golesB));
			 
			 TextView txtAPuertaTeam01 = (TextView) this.getView().findViewById(R.id.txtAPuertaTeam01);
			 txtAPuertaTeam01.setText(String.valueOf(aPuertaA));
			 
			 TextView txtAPuertaTeam02 = (TextView) this.getView().findViewById(R.id.txtAPuertaTeam02);
			 txtAPuertaTeam02.setText(String.valueOf(aPuertaB));
			 
			 TextView txtDesviado01 = (TextView) this.getView().findViewById(R.id.txtDesviado01);
			 txtDesviado01.setText(String.valueOf(desviadoA));
			 
			 TextView txtDesviado02 = (TextView) this.getView().findViewById(R.id.txtDesviado02);
			 txtDesviado02.setText(String.valueOf(desviadoB));
			 
			 TextView txtBloqueadoTeam01 = (TextView) this.getView().findViewById(R.id.txtBloqueadoTeam01);
			 txtBloqueadoTeam01.setText(String.valueOf(blocadoA));
			 
			 TextView txtBloqueadoTeam02 = (TextView) this.getView().findViewById(R.id.txtBloqueadoTeam02);
			 txtBloqueadoTeam02.setText(String.valueOf(blocadoB));
			 
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Completed/total, completion percentage and possession are all derived from the same filtered
	 * type 1 counts; assists come from goal events instead.
	 */
	public void calcularPases ()
	{
		/*
		- Todos: Todos los eventos con type 1 (pass), menos los que tengan Qualifier 2 (cross), 107 (throw in), 123 (keeper throw) y 124 
		- Completado: De esos, los que tienen outcome 1 (successful)
		- Posesion: Porcentaje de los pases (Todos) de cada equipo sobre el total
		- Asistencias: Todos los Q 29 (assist) en goles (type 16) con outcome 1
		*/
		
		int todoTA = 0;
		int todoTB = 0;
		int todoCA = 0;
		int todoCB = 0;
		int asistenciasA = 0;
		int asistenciasB = 0;
		
		try
		{
			JSONObject objJSON = new JSONObject(matchData);
			 JSONArray Events = objJSON.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
			 for ( int i = 0; i < Events.length();i++)
			 {
				 JSONObject Event = Events.getJSONObject(i);
				 int type = Integer.parseInt(Event.getJSONObject("@attributes").getString("type_id"));
				 int outcome = Integer.parseInt(Event.getJSONObject("@attributes").getString("outcome"));
				 int team_id = Integer.parseInt(Event.getJSONObject("@attributes").getString("team_id"));
				 
				 // Reset for each event, so one excluded qualifier drops only the pass it belongs
				 // to.
				 Boolean entra = true;;


				 // Assists are credited to the team_id on the goal event itself, once per
				 // qualifier 29 entry in its Q array; a goal with outcome 1 and no Q array throws
				 // and abandons the section.
				 if (type == 16 && outcome == 1)
				 {
					 JSONArray Q = Event.getJSONArray("Q");
					 for ( int j = 0; j < Q.length();j++)
					 {
						 int qualifier_id = Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"));
						 if ( qualifier_id	 == 29)
						 {
							 if ( team_id == this.TeamOneOptaID)
							 {
								 asistenciasA++;
							 }
							 else
							 {
								 asistenciasB++;
							 }
						 }
								 
					 }
					
				 }
				 
				 //Calculando todos;
				 if (type == 1 )
				 {
					 // Every type 1 event must have a Q array; without one getJSONArray throws and
					 // no pass figure is shown.
					 JSONArray Q = Event.getJSONArray("Q");
					 for ( int j = 0; j < Q.length();j++)
					 {
						 int qualifier_id = Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"));
						 if (qualifier_id== 2 || qualifier_id == 107 || qualifier_id == 123 || qualifier_id == 124)
						 {
							entra = false;
						 }
								 
					 }
					 
					 // Only passes with none of the excluded qualifiers reach the totals;
					 // completion is counted inside the same branch, so completed never exceeds
					 // total.
					 if ( entra )
					 {
						 if (team_id == this.TeamOneOptaID)
						 {
							 todoTA++;
							 if (outcome == 1)
							 {
								 todoCA++;
							 }
						 }
						 else
						 {
							 todoTB++;
							 if (outcome == 1)
							 {
								 todoCB++;
							 }
						 }
					 }
				 }
				 
				 
			 }
			 
			 TextView txtTodoTeam01 = (TextView) this.getView().findViewById(R.id.txtTodoTeam01);
			 // Shown as completed/total, for example "350/400".
			 txtTodoTeam01.setText( String.valueOf(todoCA) + "/" + String.valueOf(todoTA));
			 
			 TextView txtTodoTeam02 = (TextView) this.getView().findViewById(R.id.txtTodoTeam02);
			 txtTodoTeam02.setText( String.valueOf(todoCB) + "/" + String.valueOf(todoTB));
			 
			 TextView txtCompletadoPorcentajeTeam01 = (TextView) this.getView().findViewById(R.id.txtCompletadoPorcentajeTeam01);
			 // Integer division truncates, so 350 completed of 400 gives 35000/400 = 87. A team
			 // with no counted passes shows 0.
			 txtCompletadoPorcentajeTeam01.setText( String.valueOf( todoTA == 0 ? 0 : (todoCA*100)/(todoTA)));
			 
			 TextView txtCompletadoPorcentajeTeam02 = (TextView) this.getView().findViewById(R.id.txtCompletadoPorcentajeTeam02);
			 txtCompletadoPorcentajeTeam02.setText( String.valueOf( todoTB == 0 ? 0 : (todoCB*100)/(todoTB)));
			 
			 TextView txtPosesionTeam01 = (TextView) this.getView().findViewById(R.id.txtPosesionTeam01);
			 // Possession is each team's share of all counted passes, truncated to a whole number.
			 // With 400 and 300 passes, 40000/700 = 57.142857, so the view shows "57%". Both teams
			 // use the same denominator; with no passes at all both show "0%".
			 txtPosesionTeam01.setText( String.valueOf( (int) (((float)(todoTA * 100)) / ((float)(todoTA + todoTB))) ) + "%" );
			 
			 TextView txtPosesionTeam02 = (TextView) this.getView().findViewById(R.id.txtPosesionTeam02);
			 txtPosesionTeam02.setText( String.valueOf( (int) (((float)(todoTB * 100)) / ((float)(todoTA + todoTB))) ) + "%" );
			 
			 
			 TextView txtAsistenciasTeam01 = (TextView) this.getView().findViewById(R.id.txtAsistenciasTeam01);
			 txtAsistenciasTeam01.setText( String.valueOf(asistenciasA));
			 
			 TextView txtAsistenciasTeam02 = (TextView) this.getView().findViewById(R.id.txtAsistenciasTeam02);
			 txtAsistenciasTeam02.setText( String.valueOf(asistenciasB));
			 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Crosses, corners and dribbles are shown as successful/total; type 2 and type 49 events are
	 * shown as plain counts.
	 */
	public void calcularAtaque ()
	{
		/*
		 - Centros: Eventos con type 1, qualifier 2 y outcome 1 / todos los eventos con type 1 que tengan qualifier 2
		 - Driblajes: Todos los eventos con typ3 3 y outcome 1 / todos los eventos con type 3 
		 - Saques de esquina: Eventos con type 1, Q 6 y outcome 1 / eventos con type 1 y Q 6
		 - Pases fuera de J: todos los eventos con type 2 
		 - Recuperacion de pelota: Eventos con type 49
		 */
		int centrosCA = 0; 
		int centrosTA = 0; 
		int centrosCB = 0; 
		int centrosTB = 0; 
		
		int driblajesCA = 0; 
		int driblajesTA = 0; 
		int driblajesCB = 0; 
		int driblajesTB = 0; 
		
		int saquesCA = 0;
		int saquesTA = 0;
		int saquesCB = 0;
		int saquesTB = 0;
		
		int pasesA = 0;
		int pasesB = 0;
		
		int ballA = 0;
		int ballB = 0;
		try
		{
			JSONObject objJSON = new JSONObject(matchData);
			 JSONArray Events = objJSON.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
			 for ( int i = 0; i < Events.length();i++)
			 {
				 JSONObject Event = Events.getJSONObject(i);
				 int type = Integer.parseInt(Event.getJSONObject("@attributes").getString("type_id"));
				 int outcome = Integer.parseInt(Event.getJSONObject("@attributes").getString("outcome"));
				 int team_id = Integer.parseInt(Event.getJSONObject("@attributes").getString("team_id"));

				 // A type 1 event is checked qualifier by qualifier, so a pass carrying both
				 // qualifier 2 and qualifier 6 counts as a cross and as a corner, and a repeated
				 // qualifier counts again. A type 1 event without a Q array throws and abandons
				 // the section.
				 if ( type == 1 )
				 {
					 //Centros get Q 2, saques con q 6
					 JSONArray Q = Event.getJSONArray("Q");
					 for ( int j = 0; j < Q.length();j++)
					 {
						 int qualifier_id = Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"));
						 if (qualifier_id == 2 )
						 {
							 if (team_id == this.TeamOneOptaID)
							 {
								 centrosTA++;
							 }
							 else
							 {
								 centrosTB++;
							 }
							 // Successful means outcome exactly 1; the total is raised whatever
							 // the outcome.
							 if (outcome == 1)
							 {
								 if (team_id == this.TeamOneOptaID)
								 {
									 centrosCA++;
								 }
								 else
								 {
									 centrosCB++;
								 }
							 }
						 }
						 if (qualifier_id == 6 )
						 {
							 if (team_id == this.TeamOneOptaID)
							 {
								 saquesTA++;
							 }
							 else
							 {
								 saquesTB++;
							 }
							 if (outcome == 1)
							 {
								 if (team_id == this.TeamOneOptaID)
								 {
									 saquesCA++;
								 }
								 else
								 {
									 saquesCB++;
								 }
							 }
						 }
					 }
				 }
				 
				 // Driblajes
				 if ( type == 3 )
				 {
					 // Same split as crosses: outcome 1 adds to the successful count, and every
					 // type 3 event adds to the total below.
					 if (outcome == 1)
					 {
						 if (team_id == this.TeamOneOptaID)
						 {
							  driblajesCA++;
						 }
						 else
						 {
							 driblajesCB++;
						 }
					 }
					 if (team_id == this.TeamOneOptaID)
					 {
						 driblajesTA++;
					 }
					 else
					 {
						 driblajesTB++;
					 }
				 }
				 //Pases fuera de J
				 
				 if ( type == 2 )
				 {
					 // Type 2 events are counted per team with no check on outcome or qualifiers;
					 // type 49 below works the same way.
					 if (team_id == this.TeamOneOptaID)
					 {
						 pasesA++;
					 }
					 else
					 {
						 pasesB++;
					 }
				 }
				 
				 //Recuperaciones de pelota
				 if (type == 49)
				 {
					 if (team_id == this.TeamOneOptaID)
					 {
						 ballA++;
					 }
					 else
					 {
						 ballB++;
					 }
				 }
				 
			 }
			 
			 TextView txtCentrosTeam01 = (TextView) this.getView().findViewById(R.id.txtCentrosTeam01);
			 txtCentrosTeam01.setText( String.valueOf(centrosCA) + "/" + String.valueOf(centrosTA));
			 
			 TextView txtCentrosTeam02 = (TextView) this.getView().findViewById(R.id.txtCentrosTeam02);
			 txtCentrosTeam02.setText( String.valueOf(centrosCB) + "/" + String.valueOf(centrosTB));
			 
			 TextView txtDriblajesTeam01 = (TextView) this.getView().findViewById(R.id.txtDriblajesTeam01);
			 txtDriblajesTeam01.setText( String.valueOf(driblajesCA) + "/" + String.valueOf(driblajesTA));
			 
			 TextView txtDriblajesTeam02 = (TextView) this.getView().findViewById(R.id.txtDriblajesTeam02);
			 txtDriblajesTeam02.setText( String.valueOf(driblajesCB) + "/" + String.valueOf(driblajesTB));
			 
			 TextView txtSaquesEsquinaTeam01 = (TextView) this.getView().findViewById(R.id.txtSaquesEsquinaTeam01);
			 txtSaquesEsquinaTeam01.setText( String.valueOf(saquesCA) + "/" +String.valueOf(saquesTA));
			 
			 TextView txtSaquesEsquinaTeam02 = (TextView) this.getView().findViewById(R.id.txtSaquesEsquinaTeam02);
			 txtSaquesEsquinaTeam02.setText( String.valueOf(saquesCB) + "/" +String.valueOf(saquesTB));
			 
			 TextView txtPasesFueraDeJuegoTeam01 = (TextView) this.getView().findViewById(R.id.txtPasesFueraDeJuegoTeam01);
			 txtPasesFueraDeJuegoTeam01.setText( String.valueOf(pasesA));
			 
			 TextView txtPasesFueraDeJuegoTeam02 = (TextView) this.getView().findViewById(R.id.txtPasesFueraDeJuegoTeam02);
			 txtPasesFueraDeJuegoTeam02.setText( String.valueOf(pasesB));
			 
			 TextView txtRecuperacionesPelotaTeam01 = (TextView) this.getView().findViewById(R.id.txtRecuperacionesPelotaTeam01);
			 txtRecuperacionesPelotaTeam01.setText( String.valueOf(ballA));
			 
			 TextView txtRecuperacionesPelotaTeam02 = (TextView) this.getView().findViewById(R.id.txtRecuperacionesPelotaTeam02);
			 txtRecuperacionesPelotaTeam02.setText( String.valueOf(ballB));
			 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Tackles, clearances, headed clearances and aerial duels add outcome to the successful count
	 * and one to the total, so their ratios assume outcome is 0 or 1; interceptions, blocks and
	 * intercepted crosses are plain counts.
	 */
	public void calcularDefensa ()
	{/*
		 - Tackles: Eventos con Type 7 o 45 y outcome / eventos con type 7 o 45
		 - Intercepciones: Eventos con type 8
		 - Despejes: Eventos con type 12 y outcome / eventos con type 12
		 - Bloqueos: Type 10 con Q 94
		 - Duelos: Type 44 con outcome / type 44
		 - Despejes de cabeza: Type 12 con Q 15 y outcome / type 12 con Q 15
		 - Centros interceptados: Type 12 con Q 185
		 */
		
		int entradasCA = 0;
		int entradasCB = 0;
		
		int entradasTA = 0;
		int entradasTB = 0;
		
		int intercA = 0;
		int intercB = 0;
		
		int despejesCA = 0;
		int despejesCB = 0;
		
		int despejesTA = 0;
		int despejesTB = 0;
		
		int bloqueoA = 0;
		int bloqueoB = 0;
		
		int despejesCCA = 0;
		int despejesCCB = 0;
		
		int despejesCTA = 0;
		int despejesCTB = 0;
		
		int duelosCA = 0;
		int duelosCB = 0;
		
		int duelosTA = 0;
		int duelosTB = 0;
		
		int centrosBA = 0;
		int centrosBB = 0;

		try
		{
			JSONObject objJSON = new JSONObject(matchData);
			JSONArray Events = objJSON.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
			for ( int i = 0; i < Events.length();i++)
			{
				 // Attributes are read before the type is checked, so even an event this method
				 // ignores throws on a missing team_id or outcome and abandons the section.
				 int type_id = Integer.parseInt(Events.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));
				 int team_id = Integer.parseInt(Events.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));
				 int outcome = Integer.parseInt(Events.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));
				 
				//Contar tackles
				if (type_id == 7 || type_id == 45 )
				{
					if ( team_id == this.TeamOneOptaID)
					{
						// Adding outcome instead of testing it: tackles with outcomes 1, 0 and 1
						// give entradasCA 2 and entradasTA 3, shown as "2/3".
						entradasCA += outcome;
						entradasTA ++;
					}
					else
					{
						entradasCB += outcome;
						entradasTB ++;
					}
				}
				
				// interceptaciones 
				if (type_id == 8)
				{
					if ( team_id == this.TeamOneOptaID)
					{
						intercA ++;
					}
					else
					{
						intercB ++;
					}
				}
				//Bloqueos 
				if (type_id == 10)
				{
					// Type 10 events must carry a Q array; only entries with qualifier 94 count,
					// once per matching entry.
					JSONArray Q = Events.getJSONObject(i).getJSONArray("Q");
					
					for ( int j = 0; j < Q.length();j++)
					{
						int qualifier_id = Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id"));
						if (qualifier_id == 94 )
						{
							if ( team_id == this.TeamOneOptaID)
							{
								bloqueoA ++;
							}
							else
							{
								bloqueoB ++;
							}
						}
					}
				}
				//Despejes 
				if (type_id == 12)
				{
					if (team_id == this.TeamOneOptaID)
					{
						despejesCA += outcome;
						despejesTA ++;
					}
					else
					{
						despejesCB += outcome;
						despejesTB ++;
					}
					
					// Clearances may lack a Q array: optJSONArray then returns null, and the event
					// still counts toward the clearance totals above.
					if (Events.getJSONObject(i).optJSONArray("Q") != null)
					{
						JSONArray Q = Events.getJSONObject(i).getJSONArray("Q");
						
						for ( int j = 0; j < Q.length();j++)
						{
							// Qualifier 15 marks a headed clearance, scored the same way as the
							// clearance itself; qualifier 185 adds one intercepted cross. Each Q
							// entry is tested against both ids.
							if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 15)
							{
								if ( team_id == this.TeamOneOptaID)
								{
									despejesCCA += outcome;
									despejesCTA ++;
								}
								else
								{
									despejesCCB += outcome;
									despejesCTB ++;
								}
							}
							if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 185)
							{
								if ( team_id == this.TeamOneOptaID)
								{
									centrosBA ++;
								}
								else
								{
									centrosBB ++;
								}
							}
						}
					}
				}
				
				// Type 44 feeds the aerial duel row, again adding outcome to the successful count.
				if (type_id == 44)
				{
					if ( team_id == this.TeamOneOptaID)
					{
						duelosCA += outcome;
						duelosTA ++;
					}
					else
					{
						duelosCB += outcome;
						duelosTB ++;
					}
				}
			}
			
			TextView txtEntradasTeam01 = (TextView) this.getView().findViewById(R.id.txtEntradasTeam01);
			txtEntradasTeam01.setText(String.valueOf(entradasCA) + "/" + String.valueOf(entradasTA));
			
			TextView txtEntradasTeam02 = (TextView) this.getView().findViewById(R.id.txtEntradasTeam02);
			txtEntradasTeam02.setText(String.valueOf(entradasCB) + "/" + String.valueOf(entradasTB));
			
			TextView txtInterceptacionesTeam01 = (TextView) this.getView().findViewById(R.id.txtInterceptacionesTeam01);
			txtInterceptacionesTeam01.setText(String.valueOf(intercA));
			
			TextView txtInterceptacionesTeam02 = (TextView) this.getView().findViewById(R.id.txtInterceptacionesTeam02);
			txtInterceptacionesTeam02.setText(String.valueOf(intercB));
			
			TextView txtBloqueosTeam01 = (TextView) this.getView().findViewById(R.id.txtBloqueosTeam01);
			txtBloqueosTeam01.setText(String.valueOf(bloqueoA));
			
			TextView txtBloqueosTeam02 = (TextView) this.getView().findViewById(R.id.txtBloqueosTeam02);
			txtBloqueosTeam02.setText(String.valueOf(bloqueoB));
			
			TextView txtDespejesTeam01 = (TextView) this.getView().findViewById(R.id.txtDespejesTeam01);
			txtDespejesTeam01.setText(String.valueOf(despejesCA) + "/" + String.valueOf(despejesTA));
			
			TextView txtDespejesTeam02 = (TextView) this.getView().findViewById(R.id.txtDespejesTeam02);
			txtDespejesTeam02.setText(String.valueOf(despejesCB) + "/" + String.valueOf(despejesTB));
			
			TextView txtDespejesCabezaTeam01 = (TextView) this.getView().findViewById(R.id.txtDespejesCabezaTeam01);
			txtDespejesCabezaTeam01.setText(String.valueOf(despejesCCA) + "/" + String.valueOf(despejesCTA));
			
			TextView txtDespejesCabezaTeam02 = (TextView) this.getView().findViewById(R.id.txtDespejesCabezaTeam02);
			txtDespejesCabezaTeam02.setText(String.valueOf(despejesCCB) + "/" + String.valueOf(despejesCTB));
			
			TextView txtDuelosAereosTeam01 = (TextView) this.getView().findViewById(R.id.txtDuelosAereosTeam01);
			txtDuelosAereosTeam01.setText(String.valueOf(duelosCA) + "/" + String.valueOf(duelosTA));
			
			TextView txtDuelosAereosTeam02 = (TextView) this.getView().findViewById(R.id.txtDuelosAereosTeam02);
			txtDuelosAereosTeam02.setText(String.valueOf(duelosCB) + "/" + String.valueOf(duelosTB));
			
			TextView txtCentrosInterceptadosTeam01 = (TextView) this.getView().findViewById(R.id.txtCentrosInterceptadosTeam01);
			txtCentrosInterceptadosTeam01.setText(String.valueOf(centrosBA));
			
			TextView txtCentrosInterceptadosTeam02 = (TextView) this.getView().findViewById(R.id.txtCentrosInterceptadosTeam02);
			txtCentrosInterceptadosTeam02.setText(String.valueOf(centrosBB));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Fouls are split by outcome and credited to the event's team_id; cards are read from the
	 * qualifiers of type 17 events.
	 */
	public void calcularFaltas()
	{
		/*
		- Cometidas: eventos type : 4, con outcome 0
		- Sufridas: eventos type: 4, con otro outcome
		- Tarjetas amarillas: Qualifier 31
		- 2ra tarjeta amarilla: Qualifier 32
		- Tarjeta Roja: Qualifier 33
		*/
		
		int cometidasA = 0;
		int cometidasB = 0;
		
		int sufridoA = 0;
		int sufridoB = 0;
		
		int tarjetaAA = 0;
		int tarjetaAB = 0;
		
		int sTarjetaAA = 0;
		int sTarjetaAB = 0;
		
		int tarjetaRA = 0;
		int tarjetaRB = 0;
		
		try
		{
			JSONObject objJSON = new JSONObject(matchData);
			JSONArray Events = objJSON.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
			for ( int i = 0; i < Events.length();i++)
			{
				 JSONObject Event =  Events.getJSONObject(i);
				 int type_id = Integer.parseInt(Event.getJSONObject("@attributes").getString("type_id"));
				 int team_id = Integer.parseInt(Event.getJSONObject("@attributes").getString("team_id"));
				 int outcome = Integer.parseInt(Event.getJSONObject("@attributes").getString("outcome"));
				 
				//Contar faltas
				if (type_id == 4 )
				{
					// Outcome 0 counts as committed, and every other outcome, not only 1, as
					// suffered, each for the team named on the event.
					if (outcome == 0 )
					{
						if ( team_id == this.TeamOneOptaID)
						{
							cometidasA ++;
						}
						else
						{
							cometidasB ++;
						}
					}
					else
					{
						if ( team_id == this.TeamOneOptaID)
						{
							sufridoA ++;
						}
						else
						{
							sufridoB ++;
						}
					}
				}
				
				if (type_id == 17)
				{
					// Every type 17 event needs a Q array, or the section is abandoned; each Q
					// entry adds to at most one card count, since its id matches at most one of
					// 31, 32 and 33.
					JSONArray Q = Event.getJSONArray("Q");
					for ( int j = 0; j<Q.length();j++)
					{
						if ( Integer.parseInt( Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31)
						{
							if ( team_id == this.TeamOneOptaID )
							{
								tarjetaAA++;
							}
							else
							{
								tarjetaAB ++;
							}
						}
						
						if ( Integer.parseInt( Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 32)
						{
							if ( team_id == this.TeamOneOptaID )
							{
								sTarjetaAA++;
							}
							else
							{
								sTarjetaAB ++;
							}
						}
						
						if ( Integer.parseInt( Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33)
						{
							if ( team_id == this.TeamOneOptaID )
							{
								tarjetaRA++;
							}
							else
							{
								tarjetaRB ++;
							}
						}
					}
				}
			}
			
			// Like the other sections, nothing is written unless the whole loop above completed.
			TextView txtCometidasTeam01 = (TextView) this.getView().findViewById(R.id.txtCometidasTeam01);
			txtCometidasTeam01.setText(String.valueOf(cometidasA));
			
			TextView txtCometidasTeam02 = (TextView) this.getView().findViewById(R.id.txtCometidasTeam02);
			txtCometidasTeam02.setText(String.valueOf(cometidasB));
			
			TextView txtSufridoTeam01 = (TextView) this.getView().findViewById(R.id.txtSufridoTeam01);
			txtSufridoTeam01.setText(String.valueOf(sufridoA));
			
			TextView txtSufridoTeam02 = (TextView) this.getView().findViewById(R.id.txtSufridoTeam02);
			txtSufridoTeam02.setText(String.valueOf(sufridoB));

			TextView txtTarjetasAmarillasTeam01 = (TextView) this.getView().findViewById(R.id.txtTarjetasAmarillasTeam01);
			txtTarjetasAmarillasTeam01.setText(String.valueOf(tarjetaAA));
			
			TextView txtTarjetasAmarillasTeam02 = (TextView) this.getView().findViewById(R.id.txtTarjetasAmarillasTeam02);
			txtTarjetasAmarillasTeam02.setText(String.valueOf(tarjetaAB));

			TextView txtSegundaTarjetaAmarillaTeam01 = (TextView) this.getView().findViewById(R.id.txtSegundaTarjetaAmarillaTeam01);
			txtSegundaTarjetaAmarillaTeam01.setText(String.valueOf(sTarjetaAA));
			
			TextView txtSegundaTarjetaAmarillaTeam02 = (TextView) this.getView().findViewById(R.id.txtSegundaTarjetaAmarillaTeam02);
			txtSegundaTarjetaAmarillaTeam02.setText(String.valueOf(sTarjetaAB));

			TextView txtTarjetasRojasTeam01 = (TextView) this.getView().findViewById(R.id.txtTarjetasRojasTeam01);
			txtTarjetasRojasTeam01.setText(String.valueOf(tarjetaRA));
			
			TextView txtTarjetasRojasTeam02 = (TextView) this.getView().findViewById(R.id.txtTarjetasRojasTeam02);
			txtTarjetasRojasTeam02.setText(String.valueOf(tarjetaRB));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only inflates the layout, with attachToRoot false because the fragment manager adds the view
	 * to the container itself; all filling happens in onViewCreated, which runs after this
	 * returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_match_statistics, container, false);
	}

}
