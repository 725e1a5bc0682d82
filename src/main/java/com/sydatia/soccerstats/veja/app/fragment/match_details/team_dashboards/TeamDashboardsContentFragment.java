/*
 * Builds one team's dashboard page for a match: a flag, a title and a score line from its
 * arguments, then, after the first layout, arrows on the field view and card, substitution and
 * goal markers on two timeline rows. newInstance packs the values into arguments, onCreate copies
 * them into fields, and onCreateView inflates the layout and registers a layout listener that does
 * the width-dependent work. The match JSON is parsed once into mEvents and shared by that listener
 * and setEventsOnRangeBar. A range bar picks a minute window: an index change redraws the arrows
 * and the label, while the move callback only refreshes the label.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.team_dashboards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.match_details.custom_views.ArrowsView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamDashboardsContentFragment extends Fragment {

	private String matchData = null;
	/**
	 * Every value goes into the arguments bundle under the keys onCreate reads, so the page can be
	 * re-created by the framework; the pager adapter below calls this with either team placed
	 * first.
	 */
	static TeamDashboardsContentFragment newInstance(String matchData, int TeamID, int OptaID, int GoalsOne, int GoalsTwo, String TeamOneName, String TeamTwoName, String Date) {
		TeamDashboardsContentFragment f = new TeamDashboardsContentFragment();
		Bundle b = new Bundle();
		b.putString("matchData", matchData);
		b.putInt("TeamID", TeamID);
		b.putInt("OptaID", OptaID);
		b.putInt("GoalsOne", GoalsOne);
		b.putInt("GoalsTwo", GoalsTwo);
		b.putString("TeamOneName", TeamOneName);
		b.putString("TeamTwoName", TeamTwoName);
		b.putString("Date", Date);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each value falls back to empty or -1 only when there are no arguments at all; a missing
		// key in a present bundle gives Bundle's own default instead, 0 for ints and null for
		// strings.
		matchData = getArguments() != null ? getArguments().getString("matchData") : "";
		TeamGSMID = getArguments() != null ? getArguments().getInt("TeamID") : -1;
		TeamOptaID = getArguments() != null ? getArguments().getInt("OptaID") : -1;
		GoalsOne = getArguments() != null ? getArguments().getInt("GoalsOne") : -1;
		GoalsTwo = getArguments() != null ? getArguments().getInt("GoalsTwo") : -1;
		TeamOneName = getArguments() != null ? getArguments().getString("TeamOneName") : "";
		TeamTwoName = getArguments() != null ? getArguments().getString("TeamTwoName") : "";
		Date = getArguments() != null ? getArguments().getString("Date") : "";
	}

	private Boolean mMeasure = false;
	/**
	 * Thumb indices last handled, -1 until the bar is set up; written at setup and by
	 * onIndexChangeListener, which compares against them.
	 */
	private int leftThumbIndex = -1;
	private int rightThumbIndex = -1;
	private int TeamGSMID;
	private int TeamOptaID;
	private int GoalsOne;
	private int GoalsTwo;
	private String TeamOneName;
	private String TeamTwoName;
	private String Date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_team_dashboards_content, container, false);

		ImageView imgTeamFlagFormation = (ImageView) mView.findViewById(R.id.imgTeamFlagFormation);
		// The flag is the drawable named flag_ plus this team's ID in the app's package, so TeamID
		// 7 looks up flag_7.
		imgTeamFlagFormation.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+String.valueOf(TeamGSMID), "drawable", mView.getContext().getPackageName())));

		TextView txtTeam = (TextView) mView.findViewById(R.id.txtTeam);
		txtTeam.setText(TeamOneName);

		String [] Months = new String [] {"JANEIRO", "FEVEREIRO", "MAR\u00C7O", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};
		Calendar mCalendar = Calendar.getInstance();
		// Date must contain a space with a day/month part before it; without one these splits
		// throw here, before the view is returned.
		String s = Date.split(" ")[1];
		String mDate = Date.split(" ")[0];
		mCalendar.set(2014, Integer.parseInt(mDate.split("/")[1]), Integer.parseInt(mDate.split("/")[0]));
		
		// The month number is shifted down by one to index Months, so a Date of 12/06 17:00 gives
		// mDate 12/06 and the label 12 DE JUNHO DE 2014.
		String mDateLabel = mDate.split("/")[0]+" DE "+Months[Integer.parseInt(mDate.split("/")[1])-1]+" DE 2014";

		TextView txtTeamWithInfo = (TextView) mView.findViewById(R.id.txtTeamWithInfo);
		// Both goals at -1 hide the score; otherwise GoalsOne 2 and GoalsTwo 1 give a line such as
		// 2-1 A - B / 12 DE JUNHO DE 2014.
		txtTeamWithInfo.setText((GoalsOne == -1 && GoalsTwo == -1 ? "" : String.valueOf(GoalsOne)+"-"+String.valueOf(GoalsTwo)+" ")+TeamOneName+" - "+TeamTwoName+" / "+mDateLabel);

		final ImageView mField = (ImageView) mView.findViewById(R.id.field);
		mMeasure = false;
		mField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The global layout listener fires on every layout pass and is never removed, so
				// this flag, cleared for each new view, limits the setup to that view's first pass.
				// Running it after layout also means the key rows report real widths when addEvent
				// places icons. The flag is set before the work, so a failure in the try block is
				// not retried.
				if(mMeasure == false) {
					mMeasure = true;
					final ImageView mField = (ImageView) getView().findViewById(R.id.field);
					final ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
					// Arrows are first drawn with -1 bounds, before the bar is set up; the
					// index-change listener later redraws them with the chosen thumb indices.
					mArrowsView.addArrow(matchData, mField, TeamOptaID, -1, -1, -1);
					// A failure while parsing or reading minutes here skips the whole bar setup
					// and its listener, while setEventsOnRangeBar catches its own failures and
					// does not stop the bar.
					try {
						if(mEvents == null) {
							mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
						}
						// maxMin is the min of the last event, scanning back down to index 1,
						// whose min is above 0; setting i to 0 ends the scan. It scales the
						// markers and sets the bar length.
						int maxMin = 0;
						for(int i=mEvents.length()-1; i>0; i--) {
							JSONObject mEvent = mEvents.getJSONObject(i);
							if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0) {
								maxMin = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
								i = 0;
							}
						}

						setEventsOnRangeBar(matchData, maxMin);

						final RangeBar rbTime = (RangeBar) getView().findViewById(R.id.rbTime);
						// The bar gets at least 2 ticks and the right thumb starts on the last one. For
						// example, maxMin 93 gives ticks 0..92, and the right thumb starts at 92.
						rbTime.setTickCount((maxMin < 2 ? 2 : (maxMin)));
						rbTime.setThumbIndices(0, (maxMin < 2 ? 2 : (maxMin)) - 1);
						leftThumbIndex = rbTime.getLeftIndex();
						rightThumbIndex = rbTime.getRightIndex();
						String tiempo = "";
						// A thumb on 45 ends the first half as the right thumb and starts the
						// second as the left one, so every pair names a half. The same thresholds
						// are repeated in both listeners below and must be changed together.
						if(leftThumbIndex >= 45 && rightThumbIndex > 45) {
							tiempo = "Segunda Parte";
						}
						else if(leftThumbIndex < 45 && rightThumbIndex > 45) {
							tiempo = "Primeira Parte a Segunda Parte";
						}
						else if(leftThumbIndex <= 45 && rightThumbIndex <= 45) {
							tiempo = "Primeira Parte";
						}
						TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
						// For example thumbs 30 and 60 show 30 - 60 minutos (Primeira Parte a
						// Segunda Parte).
						txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex)+" - "+String.valueOf(rightThumbIndex)+" minutos ("+tiempo+")");
						rbTime.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
							@Override
							public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
								// Repeated callbacks with an unchanged pair do nothing, because
								// the stored indices are updated before the redraw.
								if(leftThumbIndex != TeamDashboardsContentFragment.this.leftThumbIndex || rightThumbIndex != TeamDashboardsContentFragment.this.rightThumbIndex) {
									TeamDashboardsContentFragment.this.leftThumbIndex = leftThumbIndex;
									TeamDashboardsContentFragment.this.rightThumbIndex = rightThumbIndex;
									ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
									mArrowsView.addArrow(matchData, mField, TeamOptaID, leftThumbIndex, rightThumbIndex, -1);
									String tiempo = "";
									if(leftThumbIndex >= 45 && rightThumbIndex > 45) {
										tiempo = "Segunda Parte";
									}
									else if(leftThumbIndex < 45 && rightThumbIndex > 45) {
										tiempo = "Primeira Parte a Segunda Parte";
									}
									else if(leftThumbIndex <= 45 && rightThumbIndex <= 45) {
										tiempo = "Primeira Parte";
									}
									TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
									txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex)+" - "+String.valueOf(rightThumbIndex)+" minutos ("+tiempo+")");
								}
							}

							// Called while a thumb moves; it refreshes only the label and leaves
							// the arrows and the stored indices to onIndexChangeListener.
							public void onIndexMovedListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
								String tiempo = "";
								if(leftThumbIndex >= 45 && rightThumbIndex > 45) {
									tiempo = "Segunda Parte";
								}
								else if(leftThumbIndex < 45 && rightThumbIndex > 45) {
									tiempo = "Primeira Parte a Segunda Parte";
								}
								else if(leftThumbIndex <= 45 && rightThumbIndex <= 45) {
									tiempo = "Primeira Parte";
								}
								TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
								txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex)+" - "+String.valueOf(rightThumbIndex)+" minutos ("+tiempo+")");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return mView;
	}


	/**
	 * Parsed Event array of the match, filled on first use by the layout callback or
	 * setEventsOnRangeBar and reused afterwards, including for a later view of the same fragment.
	 */
	JSONArray mEvents = null;


	/**
	 * Labels both rows, then walks every event and adds at most one marker per event through
	 * addEvent. A type_id 18 event gets the player-change icon only when a qualifier 55 value
	 * equals the event_id of some type 19 event; type 17 gets a card icon; type 16 gets the
	 * match-start icon; other types are ignored.
	 */
	public void setEventsOnRangeBar(String matchData, int MinMax) {
		try {
			TextView txtTeamOneAbr = (TextView) getView().findViewById(R.id.txtTeamOneAbr);
			// Each name needs at least three characters; a shorter one throws here, and the catch
			// below then skips every marker.
			txtTeamOneAbr.setText(TeamOneName.substring(0, 3).toUpperCase());
			TextView txtTeamTwoAbr = (TextView) getView().findViewById(R.id.txtTeamTwoAbr);
			txtTeamTwoAbr.setText(TeamTwoName.substring(0, 3).toUpperCase());

			if(mEvents == null) {
				mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
			}
			for(int i=0; i<mEvents.length(); i++) {
				JSONObject mEvent = mEvents.getJSONObject(i);
				if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18) {
					JSONArray Q = mEvent.getJSONArray("Q");
					for(int j=0; j<Q.length(); j++) {
						if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55) {
							for(int h=0; h<mEvents.length(); h++) {
								if(Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("type_id")) == 19) {
									if(Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("event_id")) == Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"))) {
										// Row 0 holds events whose team_id equals this page's team
										// and row 1 the rest; setting h and j to their ends stops
										// both loops, so each type 18 event adds at most one icon.
										addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
										h = mEvents.length();
										j = Q.length();
									}
								}
							}
						}
					}
				}
				else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17) {
					JSONArray Q = mEvent.getJSONArray("Q");
					// Yellow is the default, so a type 17 event with neither qualifier still gets
					// a yellow icon; the first qualifier 31 or 33 found decides, with 33 giving
					// red.
					int Tarjeta = R.drawable.yellowcardicon;
					for(int j=0; j<Q.length(); j++) {
						if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31) {
							Tarjeta = R.drawable.yellowcardicon;
							j = Q.length();
						}
						else if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33) {
							Tarjeta = R.drawable.redcard;
							j = Q.length();
						}
					}
					addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), Tarjeta, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
				}
				else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 16) {
					JSONArray Q = mEvent.getJSONArray("Q");
					Boolean EnContra = false;
					for(int j=0; j<Q.length(); j++) {
						if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28) {
							EnContra = true;
							j = Q.length();
						}
					}
					// An own goal (qualifier 28) carries the conceding team's team_id, so it goes
					// on the other team's row: row 0 when team_id is this team's xor qualifier 28.
					addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon, (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID) != EnContra ? 0 : 1, MinMax);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Adds one icon to the chosen row, where Team 0 picks team one's row and any other value team
	 * two's. x is the row width scaled by Min over MinMax in integer math, so a 900-pixel row with
	 * Min 30 and MinMax 90 puts it at 300; y is height/2 minus height/4, so 10 for a 40-pixel row.
	 */
	public void addEvent(int Min, int Icon, int Team, int MinMax) {
		RelativeLayout rlKeyTeamOne = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamOne);
		RelativeLayout rlKeyTeamTwo = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamTwo);
		ImageView mKeyEvent = new ImageView(getView().getContext());
		if(Icon == R.drawable.playerchangeicon) {
			// Only the player-change icon is turned a quarter turn; other icons keep their
			// orientation.
			mKeyEvent.setRotation(90);
		}
		RelativeLayout finalRl = Team == 0 ? rlKeyTeamOne : rlKeyTeamTwo;
		//Width
		int Max = finalRl.getWidth();
		int Pos = (Max * Min)/MinMax;
		mKeyEvent.setImageResource(Icon);
		mKeyEvent.setX(Pos);
		mKeyEvent.setY((finalRl.getHeight()/2-finalRl.getHeight()/4));
		finalRl.addView(mKeyEvent);
	}


}
