/*
 * Feeds a RecyclerView with one header row, one row per Day and one footer row. Each day row shows
 * a number badge and two buttons. The constructor adds placeholder header and footer entries to
 * the list, getItemViewType maps positions onto the three type constants from that layout,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only the day rows.
 * Each row button reads a stored auth flag when tapped and opens the study or quiz screen for that
 * day, or the auth screen instead.
 */
package com.pelmera.etsvoca2018;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Day;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class StudyMenuAdapter extends RecyclerView.Adapter<StudyMenuAdapter.StudyMenuHolder>{

	protected static int TYPE_HEADER = 100;
	protected static int TYPE_LIST = 200;
	protected static int TYPE_FOOTER = 300;
	
	protected static int typeLc = 1;
	protected static int typeRc1 = 2;
	protected static int typeRc2 = 3;

	LayoutInflater inflater;
	Context mContext;

	int type;

	private ArrayList<Day> dayList = new ArrayList<Day>();

	/**
	 * Only TYPE_LIST holders look up their widgets, so header and footer holders keep every view
	 * field null; onBindViewHolder checks viewType before it touches them.
	 */
	class StudyMenuHolder extends RecyclerView.ViewHolder{

		ImageView img_date_type;
		TextView txt_date;
		TextView txt_day_title;

		Button btn_quiz;
		Button btn_study;
		
		/**
		 * Stored so that binding can branch on the holder's own type rather than recomputing it
		 * from the position.
		 */
		int viewType;

		public StudyMenuHolder(View itemView, int viewType) {
			super(itemView);
			
			this.viewType = viewType;

			if(this.viewType == TYPE_HEADER){

			}else if(this.viewType == TYPE_FOOTER){
				
			}else if(this.viewType == TYPE_LIST){
				img_date_type = itemView.findViewById(R.id.img_date_type);
				txt_date = itemView.findViewById(R.id.txt_date);
				txt_day_title = itemView.findViewById(R.id.txt_day_title);
				
				btn_quiz = itemView.findViewById(R.id.btn_quiz);
				btn_study = itemView.findViewById(R.id.btn_study);
			}
		}
	}

	public StudyMenuAdapter(ArrayList<Day> dayList, Context context) {

		this.dayList = dayList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		
		// The placeholders go into the caller's own list object, so the caller sees them too. With
		// n days the adapter reports n + 2 items, with the header at 0 and the footer at n + 1.
		dayList.add(0, new Day(0, "header", 0));
		dayList.add(new Day(0, "footer", 0));
	}

	@Override
	public StudyMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if(viewType == TYPE_HEADER){
			View view = inflater.inflate(R.layout.study_menu_header, parent, false);
			StudyMenuHolder menuHolder = new StudyMenuHolder(view, viewType);

			return menuHolder;
		}else if(viewType == TYPE_LIST){
			View view = inflater.inflate(R.layout.study_menu_row2, parent, false);
			StudyMenuHolder menuHolder = new StudyMenuHolder(view, viewType);

			return menuHolder;
		}
		else if(viewType == TYPE_FOOTER){
			View view = inflater.inflate(R.layout.study_menu_footer, parent, false);
			StudyMenuHolder menuHolder = new StudyMenuHolder(view, viewType);

			return menuHolder;
		}

		return null;
	}

	@Override
	public void onBindViewHolder(StudyMenuHolder holder, final int position) {

		if(holder.viewType == TYPE_HEADER){
			
		}else if(holder.viewType == TYPE_FOOTER){
			
		}else if(holder.viewType == TYPE_LIST){

			// Positions count the header, so the first day sits at position 1. Positions 1 to 10
			// get the first badge and colour, 11 to 26 the second, and later ones the third; for
			// example, position 12 gets word_btn_rc_1_day.
			if (position <= 10) {
				holder.img_date_type.setImageResource(R.drawable.word_btn_lc_day);
				holder.txt_date.setTextColor(Color.parseColor("#203b69"));
			}else if(position <= 26){
				holder.img_date_type.setImageResource(R.drawable.word_btn_rc_1_day);
				holder.txt_date.setTextColor(Color.parseColor("#b34f73"));
			}else{
				holder.img_date_type.setImageResource(R.drawable.word_btn_rc_2_day);
				holder.txt_date.setTextColor(Color.parseColor("#573075"));
			}

			// Zero-pads to two digits, so day 7 shows as 07.
			holder.txt_date.setText(String.format("%02d", dayList.get(position).getDay()));
			holder.txt_day_title.setText(dayList.get(position).getTitle());

			// The bound position is captured here, but the Day and the auth flag are read at tap
			// time; the flag is loaded with false as its default.
			holder.btn_study.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int day = dayList.get(position).getDay();
					boolean authResult = SharedPreferenceHelper.loadBoolean(mContext, "auth_result_key", false);

					// An authorised tap passes the all-words select type and the day number as
					// extras; otherwise only the auth screen is opened, with no day.
					if(authResult){
						Intent intent = new Intent(mContext, StudyActivity.class);
						intent.putExtra("select_type", DBPool.WORD_SELECT_TYPE_ALL);
						intent.putExtra("day", day);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, AuthActivity2.class);
						mContext.startActivity(intent);
					}
				}
			});
			
			holder.btn_quiz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int day = dayList.get(position).getDay();
					boolean authResult = SharedPreferenceHelper.loadBoolean(mContext, "auth_result_key", false);

					// Same gate as the study button, but it opens TestActivity, whose onCreate
					// reads the "day" extra and, with no "note" extra, loads that day's words.
					if(authResult){
						Intent intent = new Intent(mContext, TestActivity.class);
						intent.putExtra("select_type", DBPool.WORD_SELECT_TYPE_ALL);
						intent.putExtra("day", day);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, AuthActivity2.class);
						mContext.startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return dayList.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Header at 0, footer at the last index, day rows in between; with 3 days, positions 1 to
		// 3 are rows and position 4 is the footer.
		if(position == 0){
			return TYPE_HEADER;
		}else if(position < dayList.size()-1){
			return TYPE_LIST;
		}else if(position == dayList.size()-1){
			return TYPE_FOOTER;
		}
		
		return 1;
	}
}
