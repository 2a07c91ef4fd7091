/*
 * Lists the study days in five pages of six rows; horizontal swipes on the list switch pages, and
 * dot indicators mark the current page. The adapter always reports six rows and maps each row to
 * an entry of the day list from DBPool by page offset. Tapping a row expands it to show study and
 * test buttons, and a second tap or a page change collapses it. The day list is reloaded in
 * onResume, so status and known-word counts refresh on return to this screen. The buttons open
 * StudyActivity or TestActivity for that day when a stored flag is set, and AuthActivity2
 * otherwise.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Day;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;
import kr.co.lorrelin.helper.SwipeGestureListener;

public class StudyMenuActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView listView = null;
    private ListAdapter adapter = null;

    /**
     * With six rows per page, five pages reach day-list index 29, so the list from getDay needs at
     * least 30 entries.
     */
    private final int PAGE_MAX = 5;//total pages
    /**
     * Day-list index of the expanded row, or -1 when none is expanded; it is an absolute index,
     * not a row position.
     */
    private int clickIndex = -1;
    /**
     * 1-based current page, kept within 1..PAGE_MAX by the swipe handlers.
     */
    private int listPage = 1;

    private ArrayList<ImageView> arrayIndicator = new ArrayList<ImageView>();

    private Animation animPushIn;
    private Animation animPopIn;

    Context _context;
    private ArrayList<Day> arrayList = new ArrayList<Day>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_menu);

        this._context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        // The order must match page order, since refreshIndicator selects the entry at listPage-1.
        arrayIndicator.add(findViewById(R.id.indicator1));
        arrayIndicator.add(findViewById(R.id.indicator2));
        arrayIndicator.add(findViewById(R.id.indicator3));
        arrayIndicator.add(findViewById(R.id.indicator4));
        arrayIndicator.add(findViewById(R.id.indicator5));

        animPushIn = AnimationUtils.loadAnimation(_context, R.anim.push_left_in);
        animPopIn = AnimationUtils.loadAnimation(_context, R.anim.push_right_in);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new SwipeGestureListener() {
            @Override
            public boolean onSwipeRight() {
                Log.d("wb", "swipeRight");

                // Swipe right goes back a page: the expanded row collapses and the adapter redraws
                // its six rows for the new offset. Returning true consumes the touch even on the
                // first page.
                if(listPage > 1) {
                    listView.startAnimation(animPopIn);
                    listPage--;
                    clickIndex = -1;
                    adapter.notifyDataSetChanged();

                    refreshIndicator();
                }

                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                Log.d("wb", "swipeLeft");


                // Swipe left goes forward a page, up to PAGE_MAX, with the same collapse and
                // redraw.
                if(listPage < PAGE_MAX) {
                    listView.startAnimation(animPushIn);

                    listPage++;
                    clickIndex = -1;
                    adapter.notifyDataSetChanged();

                    refreshIndicator();
                }

                return true;
            }
        });

        arrayList = DBPool.getInstance(_context).getDay();
        adapter = new ListAdapter(_context);

        listView.setDivider(null);
        listView.setAdapter(adapter);

        refreshIndicator();
    }

    private void refreshIndicator() {
        for(int i=0; i<arrayIndicator.size(); i++) {
            if(i == listPage-1)
                arrayIndicator.get(i).setSelected(true);
            else
                arrayIndicator.get(i).setSelected(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same mapping as the adapter: page 2, row 3 gives 6 + 3 = 9. Tapping the
        // expanded row again collapses it.
        int index = (listPage-1)*6 + position;
        if(clickIndex == index) {
            clickIndex = -1;
        } else {
            clickIndex = index;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Empties the old list and swaps in a fresh one from DBPool; getView reads arrayList each
        // time, so notifyDataSetChanged shows the new status and counts.
        arrayList.removeAll(arrayList);
        arrayList = DBPool.getInstance(_context).getDay();
        adapter.notifyDataSetChanged();
    }

    private class ListAdapter extends ArrayAdapter<String> {
        @Override
        public int getCount() {
            // Fixed at six rows; the data comes from arrayList through the page offset, not from
            // the ArrayAdapter's own items, which stay empty.
            return 6;
        }

        public ListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A recycled row is reused as it is, so every text, state and click listener below
                // is set again for the new position.
                convertView = inflater.inflate(R.layout.study_menu_row, null);
            }

            // Each page shows 6 days
            final int positionIndex = (listPage-1)*6 + position;

            TextView dayNumView             = convertView.findViewById(R.id.txtDayNum);
            TextView titleView              = convertView.findViewById(R.id.txtTitle);
            TextView statusView             = convertView.findViewById(R.id.txtStatus);
            TextView countView              = convertView.findViewById(R.id.txtCount);

            ImageView bgImage               = convertView.findViewById(R.id.imgListBg);

            ImageView studyButton           = convertView.findViewById(R.id.btnStudy);
            ImageView testButton            = convertView.findViewById(R.id.btnTest);

            RelativeLayout bottomLayout     =convertView.findViewById(R.id.layoutBottom);

            // Only the row matching clickIndex shows its button bar and selected background; every
            // other row is reset, which recycled rows need.
            if(clickIndex == positionIndex) {
                bottomLayout.setVisibility(View.VISIBLE);
                bgImage.setSelected(true);
            } else {
                bottomLayout.setVisibility(View.GONE);
                bgImage.setSelected(false);
            }

            // The day number is padded to two digits, so 3 shows as 03.
            dayNumView.setText(String.format("%02d", arrayList.get(positionIndex).getDay()));
            titleView.setText(arrayList.get(positionIndex).getTitle());

            int completeCount = DBPool.getInstance(_context).getCompleteCount(arrayList.get(positionIndex).getDay());

        	// A studied day shows the completed label when its complete count is exactly 40 and
        	// the known-word label with the count otherwise; an unstudied day shows neither.
        	if(arrayList.get(positionIndex).getStudied() == 1) {
                if(completeCount == 40) {
                    statusView.setText("완료");
                    countView.setText("");
                } else {
                    statusView.setText("아는 단어");
                    countView.setText(completeCount+"개");
                }
        	} else {
                statusView.setText("");
                countView.setText("");

        	}

            // study&test btn

            studyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The day is read at click time from the current arrayList, so it reflects any
                    // reload done in onResume.
                    int day  = arrayList.get(positionIndex).getDay();

                    // The stored "auth_result_key" flag, read as false when absent, decides
                    // between opening the study screen and AuthActivity2.
                    if(SharedPreferenceHelper.loadBoolean(_context, "auth_result_key", false)) {
                        Intent intent = new Intent(StudyMenuActivity.this, StudyActivity.class);
                        intent.putExtra("select_type", DBPool.WORD_SELECT_TYPE_ALL);
                        intent.putExtra("day", day);
                        _context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StudyMenuActivity.this, AuthActivity2.class);
                        _context.startActivity(intent);
                    }
                }
            });
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int day  = arrayList.get(positionIndex).getDay();

                    if(SharedPreferenceHelper.loadBoolean(_context, "auth_result_key", false)) {
                        Intent intent = new Intent(StudyMenuActivity.this, TestActivity.class);
                        intent.putExtra("select_type", DBPool.WORD_SELECT_TYPE_ALL);
                        intent.putExtra("day", day);
                        _context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StudyMenuActivity.this, AuthActivity2.class);
                        _context.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
}
