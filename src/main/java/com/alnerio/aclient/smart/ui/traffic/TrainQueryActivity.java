/*
 * Lets the user look up trains either by a start and end station pair or by train number, on two
 * pages of a view flipper switched by a radio group. Station-pair searches are saved to the
 * traffic database and handed to TrainS2SActivity. Train-number searches run in an AsyncTask whose
 * result fills lvtrno and sets the field ltnun, which the type-filter dialog and onDestroy then
 * read. Saved station pairs for the current city are stored in SharedPreferences as one string and
 * rebuilt into rows of llayoutmain on every onResume. A history dialog lists past queries of both
 * kinds and reruns one when tapped.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.traffic.TrafficDBOperator;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;
import com.alnerio.aclient.smart.traffic.TrainNum;
import com.alnerio.aclient.smart.traffic.TrainSHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <b>火车</b>
 */
public class TrainQueryActivity extends MActivity implements OnClickListener {
    private ViewFlipper vFlipper;
    private RadioGroup rGroup;
    private ListView lssLayout, ltdLayout, lvtrno;
    private EditText etStart, etEnd, etTrainNo;
    private LinearLayout llayoutmain;
    private SlidingDrawer sDrawer;
    /**
     * Set to 1 by the add button and reset to 0 by the next station-pair query, which is when
     * ADDFLAG is written to preferences.
     */
    private int addclick = 0;
    /**
     * Latest train-number result, null until a search finishes and replaced by each finished
     * search; the filter dialog builds its choices from this list and filters it.
     */
    private List<TrainNum> ltnun;
    private Button btnsx;
    /**
     * Read from the "train_default" extra and written to the city's station list only when that
     * city has no TFLAG entry yet.
     */
    private String defaultStation;
    private SharedPreferences sp;
	/**
	 * Cached between clicks of the filter button and set back to null after each successful number
	 * search, so it is rebuilt from the new result's types.
	 */
	private Dialog sortDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_train);
        defaultStation = getIntent().getStringExtra("train_default");
        findViewById(R.id.btn_train_history).setOnClickListener(this);// 历史记录
        findViewById(R.id.btn_train_add).setOnClickListener(this);// 增加出发到达站
        findViewById(R.id.btn_trainsss).setOnClickListener(this);// 站站查询
        findViewById(R.id.btn_traintds).setOnClickListener(this);// 车次查询
        btnsx = (Button) findViewById(R.id.btn_trainsx);
        // Stays disabled until a number search returns rows, because the filter dialog reads its
        // choices from ltnun.
        btnsx.setEnabled(false);
        btnsx.setOnClickListener(this);
        findViewById(R.id.btntrainback).setOnClickListener(this);

        llayoutmain = (LinearLayout) findViewById(R.id.llayout_addsearch);
        etStart = (EditText) findViewById(R.id.etStart);
        etEnd = (EditText) findViewById(R.id.etEnd);
        etTrainNo = (EditText) findViewById(R.id.ettrainno);
        rGroup = (RadioGroup) findViewById(R.id.rgroup);
        vFlipper = (ViewFlipper) findViewById(R.id.vflipper);
        sDrawer = (SlidingDrawer) findViewById(R.id.sDrawer);
        lvtrno = (ListView) findViewById(R.id.lvTc);
        // Page 0 holds station-pair entry and page 1 holds train-number entry, matching rdss and
        // rdts in the radio group below.
        vFlipper.setDisplayedChild(0);
        sp = getSharedPreferences("wirlesssz_sp", MODE_PRIVATE);

        lvtrno.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Rows come from trainNumHashMap, so TTYPE is already wrapped in parentheses, for
            	// example "(G)" rather than "G", when it is passed on.
            	String tid = ((HashMap<String, String>) parent.getAdapter().getItem(position)).get("TTID");
            	String type = ((HashMap<String, String>) parent.getAdapter().getItem(position)).get("TTYPE");
            	Intent it = new Intent(TrainQueryActivity.this, TrainRetActivity.class);
            	it.putExtra("ACTIVITY", 0);
            	it.putExtra("TRAIN_ID", tid);
            	it.putExtra("TTYPE", type);
            	startActivity(it);
            }
        });

        rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rdss:// 站站
                        vFlipper.setDisplayedChild(0);
                        break;
                    case R.id.rdts:// 车次
                        vFlipper.setDisplayedChild(1);
                        break;
                }
            }
        });

    }

    @Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate makes the rows match the stored preferences each
		// time the activity comes back to the foreground.
		initStartView();
	}

	private void initStartView() {
		// Clearing first keeps rows from being added twice across repeated resumes.
		llayoutmain.removeAllViews();
		// Keys carry WirelessApp.cityId as a suffix, so each city keeps its own list; the first
		// visit for a city stores flag 0 and defaultStation.
		if (!sp.contains("TFLAG" + WirelessApp.cityId)) {
			sp.edit().putInt("TFLAG" + WirelessApp.cityId, 0).putString("STATIONSINFO" + WirelessApp.cityId, defaultStation).commit();
		}
		// Only flag 0 draws rows; any other value, including the -1 fallback, leaves the layout
		// empty.
		int flag = sp.getInt("TFLAG" + WirelessApp.cityId, -1);
		switch (flag) {
		case 0:
			String st = sp.getString("STATIONSINFO" + WirelessApp.cityId, "");
			if (!TextUtils.isEmpty(st)) {
				// Pairs are separated by "##" and start from end by "&&"; for example "A&&B##C&&D"
				// gives two rows, A to B and C to D. Each pair must contain "&&" so that bs[1]
				// exists.
				for (String s : st.split("##")) {
					String[] bs = s.split("&&");
					llayoutmain.addView(addButton2Main(bs[0], bs[1]));
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * Each row shows one station pair. Its search button reruns searchTrainS2S with the captured
     * start and end, and its delete button removes the row and rewrites the stored string from the
     * rows that remain.
     */
    private View addButton2Main(final String start, final String end) {
        final View miview = LayoutInflater.from(this).inflate(R.layout.train_searchitem, null);
        ((TextView) miview.findViewById(R.id.tvStarts)).setText(start);
        ((TextView) miview.findViewById(R.id.tvends)).setText(end);
        miview.findViewById(R.id.btntrainadd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTrainS2S(start, end);
            }
        });
        miview.findViewById(R.id.btntraindel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutmain.removeView(miview);
                // The stored string is rebuilt from the remaining views rather than edited, so the
                // preferences follow the on-screen order.
                sp.edit().putInt("TFLAG" + WirelessApp.cityId, 0).putString("STATIONSINFO" + WirelessApp.cityId, refreshMainViewString()).commit();
            }
        });
        return miview;
    }

    /**
     * Reverses the parsing in initStartView: rows A to B and C to D give "A&&B##C&&D", and no rows
     * give an empty string. The isEmpty test keeps a "##" from appearing before the first pair.
     */
    private String refreshMainViewString() {
        String ret = "";
        int count = llayoutmain.getChildCount();
        View tmpView;
        String s2s;
        for (int i = 0; i < count; i++) {
            tmpView = llayoutmain.getChildAt(i);
            s2s = ((TextView) tmpView.findViewById(R.id.tvStarts)).getText() + "&&" + ((TextView) tmpView.findViewById(R.id.tvends)).getText();
            if (TextUtils.isEmpty(ret)) {
                ret = s2s;
            } else {
                ret += "##" + s2s;
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_train_history://历史
                showHistoryDialog();
                break;
            case R.id.btn_train_add://增加
                // Opens the drawer on the station-pair page so the user can enter a new pair.
                addclick = 1;
                sDrawer.open();
                vFlipper.setDisplayedChild(0);
                rGroup.check(R.id.rdss);
                break;
            case R.id.btn_trainsss://站站查询
            	// Only the first station query after pressing add writes ADDFLAG as 1 to the
            	// shared preferences.
            	if (addclick == 1) {
                    sp.edit().putInt("ADDFLAG", 1).commit();
                    addclick = 0;
                }
                String start = etStart.getText().toString();
                String end = etEnd.getText().toString();
                if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                    searchTrainS2S(start.trim(), end.trim());
                } else {
                    Toast.makeText(this, "请先输入要查询的站站信息！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_traintds://车次查询
            	// The filter is disabled again until this new search returns rows.
            	btnsx.setEnabled(false);
                String trainNum = etTrainNo.getText().toString();
                if (!TextUtils.isEmpty(trainNum)) {
                    // The trimmed text must have at least two characters: "G" is rejected, while
                    // "g1" is saved to history as typed and searched as "G1".
                    if (trainNum.trim().length() > 1) {
                        TrafficDBOperator.getInstance().saveTDInfo(trainNum.trim());
                        trainNumSearch(trainNum.trim().toUpperCase());
                    } else {
                        Toast.makeText(this, "您输入的信息太简略了，请重新输入！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请先输入要查询的车次！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_trainsx:// 筛选
                showSortDlg();
                break;
            case R.id.btntrainback://返回
                finish();
                break;
        }
    }

	/**
	 * A new dialog is built on each call, and lssLayout and ltdLayout are pointed at its lists.
	 * Page 0 shows station-pair history and page 1 shows train-number history.
	 */
	private void showHistoryDialog() {
		final AlertDialog historyDlg = new AlertDialog.Builder(this).create();
		View dlgView = LayoutInflater.from(this).inflate(R.layout.traffic_thistory, null);
		lssLayout = (ListView) dlgView.findViewById(R.id.llhss);
		ltdLayout = (ListView) dlgView.findViewById(R.id.llhtd);
		final ViewFlipper vfhss = (ViewFlipper) dlgView.findViewById(R.id.vfhss);
		dlgView.findViewById(R.id.trainHisback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				historyDlg.dismiss();
			}
		});
		vfhss.setDisplayedChild(0);
		RadioGroup rg = (RadioGroup) dlgView.findViewById(R.id.rghss);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rdhss:
					vfhss.setDisplayedChild(0);
					break;
				case R.id.rdhtd:
					vfhss.setDisplayedChild(1);
					break;
				default:
					break;
				}
			}
		});
		List<TrainSHistory> lTshss = TrafficDBOperator.getInstance().querySSInfo();
		// A list gets its adapter and click handling only when the database query returns a
		// non-null list.
		if (lTshss != null) {
			lssLayout.setAdapter(new LvAdapter(lTshss, 0));
			lssLayout.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TrainSHistory tmpHistory = (TrainSHistory) lssLayout.getAdapter().getItem(position);
					searchTrainS2S(tmpHistory.getStart(), tmpHistory.getEnd());
					historyDlg.dismiss();
				}
			});
		}
		List<TrainSHistory> lTshtd = TrafficDBOperator.getInstance().queryTDInfo();
		if (lTshtd != null) {
			ltdLayout.setAdapter(new LvAdapter(lTshtd, 1));
			ltdLayout.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TrainSHistory tmpHistory = (TrainSHistory) ltdLayout.getAdapter().getItem(position);
					// Opens the drawer, fills the field and switches to the number page before
					// searching, so the screen matches a manual search. Unlike the button path,
					// this path does not save the number to history again.
					sDrawer.open();
					etTrainNo.setText(tmpHistory.getTrinId());
					rGroup.check(R.id.rdts);
					trainNumSearch(tmpHistory.getTrinId().toUpperCase());
					historyDlg.dismiss();
				}
			});
		}
		historyDlg.setView(dlgView, 0, 0, 0, 0);
		historyDlg.show();
	}

	/**
	 * The dialog is built once per result set. Choice 0 is 全部 (all), followed by the distinct
	 * types in ltnun in first-seen order; for example, types G, D, G give [全部, G, D].
	 */
	private void showSortDlg() {
		if (sortDlg == null) {
			Builder tmpDialog = new AlertDialog.Builder(this);
			tmpDialog.setTitle("选择类型");
			final List<String> selArr = new ArrayList<String>();
			selArr.add(0, "全部");
			for (TrainNum tp : ltnun) {
				if (!selArr.contains(tp.getType()))
					selArr.add(tp.getType());
			}
			tmpDialog.setSingleChoiceItems(selArr.toArray(new String[selArr.size()]), -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Choosing all reuses ltnun itself; any other choice keeps trains whose raw
					// type matches that entry, ignoring case. When nothing matches, the list is
					// left as it was and a toast is shown.
					if (ltnun != null && ltnun.size() > 0) {
						List<TrainNum> ltmp;
						if (which == 0) {
							ltmp = ltnun;
						} else {
							ltmp = new ArrayList<TrainNum>();
							for (TrainNum trainNum : ltnun) {
								if (trainNum.getType().equalsIgnoreCase(selArr.get(which)))
									ltmp.add(trainNum);
							}
						}
						if (ltmp.size() > 0) {
							ArrayList<HashMap<String, String>> tMaps = trainNumHashMap(ltmp);
							SimpleAdapter lvAdapter = new SimpleAdapter(TrainQueryActivity.this, tMaps, R.layout.traffic_lvtrainno, new String[] { "TTID",
									"TTYPE", "TSTATION", "TTIME" }, new int[] { R.id.tvtrianno, R.id.tvtrianType, R.id.tvtrianStart, R.id.tvtsTime });
							lvtrno.setAdapter(lvAdapter);
						} else {
							Toast.makeText(TrainQueryActivity.this, "暂无该类型车次，请重新筛选！", Toast.LENGTH_LONG).show();
						}
					}
					// The dialog is dismissed after any choice; no item is preselected because the
					// checked index passed in is -1.
					sortDlg.dismiss();
				}
			});
			sortDlg = tmpDialog.create();

		}
		if (!sortDlg.isShowing()) {
			sortDlg.show();
		}
	}

    /**
     * Binds one history list for the dialog. Type 0 shows "start 到 end" and any other type shows
     * the train ID. The delete button removes the entry both from the database and from the list
     * held here.
     */
    class LvAdapter extends BaseAdapter {
        private List<TrainSHistory> listtsh;
        private int type;

        public LvAdapter(List<TrainSHistory> t, int ty) {
            this.listtsh = t;
            this.type = ty;
        }

        @Override
        public int getCount() {
            return listtsh.size();
        }

        @Override
        public Object getItem(int position) {
            return listtsh.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids shift when an entry is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itView = convertView;
            final TrainSHistory tmpHistory = listtsh.get(position);
            if (itView == null) {
                itView = LayoutInflater.from(TrainQueryActivity.this).inflate(R.layout.traffic_thitem, null);
            }
            // recycled rows must be rebound to the current item
            TextView tView = (TextView) itView.findViewById(R.id.tvInfo);
            TrainSHistory item = listtsh.get(position);
            if (type == 0) {
                tView.setText(item.getStart() + "  到  " + item.getEnd());
            } else {
                tView.setText(item.getTrinId());
            }
            Button btn = (Button) itView.findViewById(R.id.btndelInfo);
            // The listener is set again on every bind so that it holds the item of this position
            // even for a reused row.
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        TrafficDBOperator.getInstance().deleteTSHSS(tmpHistory.getStart(), tmpHistory.getEnd());
                    } else {
                        TrafficDBOperator.getInstance().deleteTSHTD(tmpHistory.getTrinId());
                    }
                    // Removing from the backing list and calling notifyDataSetChanged redraws the
                    // rows without querying the database again.
                    listtsh.remove(tmpHistory);
                    notifyDataSetChanged();
                }
            });
            return itView;
        }

    }

    /**
     * Shows the wait layer and hides the list, fetches trains for the number from
     * TrafficMainActivity.moduleUrl on a worker thread, and then either shows the rows or shows a
     * toast.
     */
    private void trainNumSearch(String trainNum) {
        new AsyncTask<String, Void, ArrayList<HashMap<String, String>>>() {

            @Override
            protected void onPreExecute() {
                findViewById(R.id.fltcwait).setVisibility(View.VISIBLE);
                lvtrno.setVisibility(View.GONE);
            }

            private List<TrainNum> fetched;

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
                // The list is fetched on the worker thread and published to ltnun in
                // onPostExecute. The filter dialog and onDestroy read it afterwards.
                fetched = TrafficNetUtil.getTrainNums(TrafficMainActivity.moduleUrl, params[0]);
                // Stays null when the fetch returns null or an empty list, because trainNumHashMap
                // returns null when there are no rows.
                ArrayList<HashMap<String, String>> tMaps = null;
                if (fetched != null)
                    tMaps = trainNumHashMap(fetched);
                return tMaps;
            }

            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                // ltnun takes the latest fetch even when it gave no rows, so it can be null or
                // empty after a failed search.
                ltnun = fetched;
                if (result != null) {
                    btnsx.setEnabled(true);
                    // the filter dialog lists the types of the previous result
                    sortDlg = null;
                    SimpleAdapter lvAdapter = new SimpleAdapter(TrainQueryActivity.this, result, R.layout.traffic_lvtrainno, new String[] { "TTID", "TTYPE",
                            "TSTATION", "TTIME" }, new int[] { R.id.tvtrianno, R.id.tvtrianType, R.id.tvtrianStart, R.id.tvtsTime });
                    lvtrno.setAdapter(lvAdapter);
                    lvtrno.setVisibility(View.VISIBLE);
                    // The wait layer is hidden in both branches; on failure lvtrno stays hidden.
                    findViewById(R.id.fltcwait).setVisibility(View.GONE);
                } else {
                    Toast.makeText(TrainQueryActivity.this, "暂无该查询信息！", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.fltcwait).setVisibility(View.GONE);
                }
            }

        }.execute(new String[] { trainNum.trim() });
    }

    /**
     * Maps each train to the keys used by the SimpleAdapter rows. The parentheses around the type
     * are for display only; the filter compares the raw getType value. Returns null instead of an
     * empty list, so callers test for null.
     */
    private ArrayList<HashMap<String, String>> trainNumHashMap(List<TrainNum> list) {
        ArrayList<HashMap<String, String>> hmlist = new ArrayList<HashMap<String, String>>();
        if (list != null) {
            for (TrainNum tItem : list) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("TSTATION", tItem.getSstation());
                hm.put("TTIME", tItem.getTime());
                hm.put("TTID", tItem.getTrainId());
                hm.put("TTYPE", "(" + tItem.getType() + ")");
                hmlist.add(hm);
            }
        }
        if (hmlist.size() <= 0)
            hmlist = null;
        return hmlist;
    }

    /**
     * Every station-pair path, whether from a row, a typed query or history, passes through here,
     * so each search is saved to history before TrainS2SActivity opens with the trimmed SSTATION
     * and ESTATION extras.
     */
    private void searchTrainS2S(String start, String end) {
        TrafficDBOperator.getInstance().saveSSInfo(start.trim(), end.trim());
        Intent it = new Intent(this, TrainS2SActivity.class);
        it.putExtra("SSTATION", start.trim());// 出发站
        it.putExtra("ESTATION", end.trim());// 到达站
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ltnun is still null if no number search has finished.
        if (ltnun != null) {
            ltnun.clear();
        }
    }
}
