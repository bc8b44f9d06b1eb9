/*
 * Lets the user pick a city or a scenic spot and sends the choice back to the calling screen as
 * result code 1, with a bundle holding id, name, longitude and latitude. Each list comes from
 * JSON, either cached in shared preferences under "CITY" and "SCENIC" or fetched over the network.
 * The JSON is parsed into Citys, ordered by search letter and copied into City rows for a two-page
 * ViewPager. The city page is built as soon as the city data is ready; the scenic page is built
 * once, on the first switch to it, guarded by isFirst. Each page has a letter index with a
 * floating overlay, a text search and a hot grid, and the first city row shows the result of a
 * Baidu location lookup.
 */
package com.quarero.dada.user.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.City;
import com.quarero.dada.user.bean.Citys;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.PingYinUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.view.MyLetterListView;
import com.quarero.dada.user.widget.RotateTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both pages share ids, isCity, overlayCity, handlerCity and the location fields, so whichever
 * page touched them last decides what the overlay shows and what onDestroy saves.
 */
public class CityActivity extends BaseActivity implements View.OnClickListener {
	// 请求地址
	private String cityUrl = "/api/System/GetCityList";
	private String scenicUrl = "/api/System/GetScenicList";
	// 百度地图定位
	private LocationClient mLocationClient;
	/**
	 * Replaced together with mLocationClient each time a page builds its list.
	 */
	private MyLocationListener mMyLocationListener;
	// 控件
	private ListView personCityList; // 城市list
	private ListView personSSList; // 景区list
	private TextView noTextView, yesTextView; // 底部控件
	private TextView overlayCity; // 选中城市的状态
	private MyLetterListView letterListViewCity; // 城市选择
	private MyLetterListView letterListViewSS; // 景区选择
	// 服务器城市、景区list
	// Empty until a reply fills them, so a refused or unreadable reply sorts an empty list.
	private List<Citys> cityList = new ArrayList<Citys>();
	private List<Citys> ssList = new ArrayList<Citys>();
	// 城市、景区的list
	private ArrayList<City> city_lists, allCity_lists, city_hot, city_result;
	private ArrayList<City> ss_lists, allss_lists, ss_hot, ss_result;
	/**
	 * The city page's ListAdapter, stored by setAdapter for page 1. The location callback and the
	 * re-locate click attach it again to redraw the locate row.
	 */
	private BaseAdapter adapter;
	private String[] sections; // 存放存在的汉语拼音首字母
	private Handler handlerCity; // 处理选中城市的状态消息
	private OverlayThread overlayThread; // 隐藏首字母对话框
	private HashMap<String, Integer> alphaIndexerCity; // 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Set by initOverlay. The scroll listeners draw into overlayCity only once this is true,
	 * because overlayCity is null before that.
	 */
	private boolean mReady;
	private EditText mEdSSSh;
	private EditText mEdCitySh;
	private TextView mTvNoresultCity;
	private ListView resultCityList;
	private ListView resultSSList;
	/**
	 * Rebuilt on every non-empty search text, for whichever page's search changed last.
	 */
	private ResultListAdapter resultListAdapter;
	private TextView mTvNoresultSS;
	// viewPager
	private ViewPager mVpFragment;
	// 适配器
	private List<View> views;
	// 列表
	private View city_list, scenic_spot_list;
	// 选择按钮
	private TextView regist_city, regist_scenic_spot;
	// listview定位
	private String ids;
	/**
	 * Lets onReceiveLocation act only on the first fix after it is set. initView and the re-locate
	 * click set it to true, and the callback sets it back to false.
	 */
	private boolean isNeedFresh;
	/**
	 * The located city name minus its last character. It is shown on the locate row and compared
	 * against cityList names.
	 */
	private String currentCity;
	/**
	 * Together with latitude, taken from the cityList entry whose name matched currentCity, and
	 * sent when the locate button is tapped.
	 */
	private String longitude;
	private String latitude;
	private int locateProcess = 1;// 1:正在定位 2：定位到城市 3：未有定位城市
	// 按钮文字集合
	private List<TextView> list;
	// 第一次加载标记
	private boolean isFirst = true;
	// 当前position
	private int previousPosition = 0;
	// 是否选择的城市
	private boolean isCity = true;
	// 列表是否由用户滚动
	private boolean isScroll = false;

	/**
	 * Cached JSON is parsed at once; otherwise a request is sent and mHandler finishes the work
	 * when the reply arrives. The city list comes first because only it builds the pages. The
	 * scenic data only has to be ready before the scenic page is opened.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// Created before any parsing, because the parsers, the handler and the page builders
		// append hot entries and header rows to these lists.
		allCity_lists = new ArrayList<City>();
		city_hot = new ArrayList<City>();
		city_result = new ArrayList<City>();
		allss_lists = new ArrayList<City>();
		ss_hot = new ArrayList<City>();
		ss_result = new ArrayList<City>();
		// The scenic tab can be opened before the scenic reply arrives.
		ss_lists = new ArrayList<City>();
		// 左上角返回
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.select_city);

		// 城市列表
		String cityJson = AppContext.getInstance().getSharedPreferences()
				.getString("CITY", "");
		// An empty cached value means nothing was stored. Without a network the method returns
		// here, so no page is built and the scenic list is not loaded either.
		if (TextUtils.isEmpty(cityJson)) {
			if (!ActivityUtil.isNetWorkAvailable(CityActivity.this)) {
				WinToast.toast(CityActivity.this, R.string.network_error_info);
				return;
			}
			// 显示加载框
			show();
			// mHandler is handed to the utility before the request. The request carries code 1,
			// the value that mHandler's city branch handles.
			new VollyUtilNormal(mHandler);
			VollyUtilNormal.VollyGet(cityUrl, CityActivity.this, 1);
		} else {
			// 显示加载框
			show();
			// Parses, sorts and builds the pages synchronously, then calls dismiss.
			initCityJson(cityJson);
		}
		// 景区列表
		String scenicJson = AppContext.getInstance().getSharedPreferences()
				.getString("SCENIC", "");
		// Reached only after the city step, so the city page may already exist when this runs.
		if (TextUtils.isEmpty(scenicJson)) {
			if (!ActivityUtil.isNetWorkAvailable(CityActivity.this)) {
				WinToast.toast(CityActivity.this, R.string.network_error_info);
				return;
			}
			// 显示加载框
			show();
			new VollyUtilNormal(mHandler);
			// Code 2 matches the scenic branch of mHandler.
			VollyUtilNormal.VollyGet(scenicUrl, CityActivity.this, 2);
		} else {
			// 显示加载框
			show();
			// Fills only ss_lists and ss_hot; ScenicSpot builds the scenic page itself later.
			initScrnicJson(scenicJson);
		}

	}

	/**
	 * Created on the main thread, so its branches can touch views directly. Case 1 parses the city
	 * reply and builds the pages. Case 2 parses the scenic reply and fills the scenic page if that
	 * page already exists.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj is read as the raw JSON text of the reply.
				String str = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(str);
					// Only a reply with success true replaces cityList. Otherwise the server's msg
					// is shown and the previous list, empty at first, is kept. A JSONException
					// part way through leaves cityList holding the items parsed before it.
					if (object.getBoolean("success")) {
						JSONArray array = object.getJSONArray("result");
						cityList = new ArrayList<Citys>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							Citys citys = new Citys(CityActivity.this);
							citys.setId(item.getInt("id"));
							citys.setName(item.getString("areaName"));
							citys.setSequence(item.getInt("sequence"));
							citys.setIsHot(item.getBoolean("isHot"));
							citys.setLongitude(item.getString("longitude"));
							citys.setLatitude(item.getString("latitude"));
							cityList.add(citys);
						}
					} else {
						WinToast.toast(CityActivity.this,
								object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sorting and page building run even after a failed reply, so the pages are still
				// built, possibly with no rows.
				cityList = sortFriends(cityList);
				city_lists = new ArrayList<City>();
				for (int i = 0; i < cityList.size(); i++) {
					City citys = new City();
					citys.setName(cityList.get(i).getName());
					// The pinyin is what getAlpha later groups the row by. The int id is turned
					// into a String for City.
					citys.setPinyi(cityList.get(i).getNicknamePinyin());
					citys.setId(cityList.get(i).getId() + "");
					citys.setLongitude(cityList.get(i).getLongitude());
					citys.setLatitude(cityList.get(i).getLatitude());
					city_lists.add(citys);
					// A hot entry also gets a separate copy with pinyi "1" in city_hot for the hot
					// grid. city_hot is not cleared first, so each parse appends to it.
					if (cityList.get(i).getIsHot()) {
						City hotCopy = new City();
						hotCopy.setName(cityList.get(i).getName());
						hotCopy.setPinyi("1");
						hotCopy.setId(cityList.get(i).getId() + "");
						hotCopy.setLongitude(cityList.get(i).getLongitude());
						hotCopy.setLatitude(cityList.get(i).getLatitude());
						city_hot.add(hotCopy);
					}
				}
				// The order matters. initView inflates the pages and creates handlerCity and
				// overlayThread, initViewPager then finds views inside those pages, and
				// setListener needs regist_city and mVpFragment from initView.
				initView();
				initViewPager();
				setListener();
				dismiss();
				break;
			case 2:
				// Parsed like case 1, except that scenic items use the "name" key and have no
				// sequence.
				String scenicJson = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(scenicJson);
					if (jsonObject.getBoolean("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						ssList = new ArrayList<Citys>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Citys citys = new Citys(CityActivity.this);
							citys.setId(object.getInt("id"));
							citys.setName(object.getString("name"));
							citys.setIsHot(object.getBoolean("isHot"));
							citys.setLongitude(object.getString("longitude"));
							citys.setLatitude(object.getString("latitude"));
							ssList.add(citys);
						}
					} else {
						WinToast.toast(CityActivity.this,
								jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ssList = sortFriends(ssList);
				ss_lists = new ArrayList<City>();
				for (int i = 0; i < ssList.size(); i++) {
					City citys = new City();
					citys.setName(ssList.get(i).getName());
					citys.setPinyi(ssList.get(i).getNicknamePinyin());
					citys.setId(ssList.get(i).getId() + "");
					citys.setLongitude(ssList.get(i).getLongitude());
					citys.setLatitude(ssList.get(i).getLatitude());
					ss_lists.add(citys);
					if (ssList.get(i).getIsHot()) {
						City hotCopy = new City();
						hotCopy.setName(ssList.get(i).getName());
						hotCopy.setPinyi("1");
						hotCopy.setId(ssList.get(i).getId() + "");
						hotCopy.setLongitude(ssList.get(i).getLongitude());
						hotCopy.setLatitude(ssList.get(i).getLatitude());
						ss_hot.add(hotCopy);
					}
				}
				// The scenic page was already built without this reply: it is filled now.
				if (!isFirst) {
					// allss_lists already starts with the two header rows added by ScenicSpot, so
					// the reply's rows go after them.
					allss_lists.addAll(ss_lists);
					setAdapter(allss_lists, ss_hot, 2);
				}
				dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Does the same work as mHandler's case 1 on cached JSON, including building the pages, so it
	 * must run after setContentView.
	 */
	private void initCityJson(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			if (jsonObject.getBoolean("success")) {
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				cityList = new ArrayList<Citys>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					Citys citys = new Citys(CityActivity.this);
					citys.setId(object.getInt("id"));
					citys.setName(object.getString("areaName"));
					citys.setSequence(object.getInt("sequence"));
					citys.setIsHot(object.getBoolean("isHot"));
					citys.setLongitude(object.getString("longitude"));
					citys.setLatitude(object.getString("latitude"));
					cityList.add(citys);
				}
			} else {
				WinToast.toast(CityActivity.this, jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cityList = sortFriends(cityList);
		city_lists = new ArrayList<City>();
		for (int i = 0; i < cityList.size(); i++) {
			City citys = new City();
			citys.setName(cityList.get(i).getName());
			citys.setPinyi(cityList.get(i).getNicknamePinyin());
			citys.setId(cityList.get(i).getId() + "");
			citys.setLongitude(cityList.get(i).getLongitude());
			citys.setLatitude(cityList.get(i).getLatitude());
			city_lists.add(citys);
			if (cityList.get(i).getIsHot()) {
				City hotCopy = new City();
				hotCopy.setName(cityList.get(i).getName());
				hotCopy.setPinyi("1");
				hotCopy.setId(cityList.get(i).getId() + "");
				hotCopy.setLongitude(cityList.get(i).getLongitude());
				hotCopy.setLatitude(cityList.get(i).getLatitude());
				city_hot.add(hotCopy);
			}
		}
		initView();
		initViewPager();
		setListener();
		dismiss();
	}

	/**
	 * Parses like mHandler's case 2 but builds nothing, because it runs from onCreate before the
	 * scenic page exists. ScenicSpot reads ss_lists and ss_hot later.
	 */
	private void initScrnicJson(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			if (jsonObject.getBoolean("success")) {
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				ssList = new ArrayList<Citys>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					Citys citys = new Citys(CityActivity.this);
					citys.setId(object.getInt("id"));
					citys.setName(object.getString("name"));
					citys.setIsHot(object.getBoolean("isHot"));
					citys.setLongitude(object.getString("longitude"));
					citys.setLatitude(object.getString("latitude"));
					ssList.add(citys);
				}
			} else {
				WinToast.toast(CityActivity.this, jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ssList = sortFriends(ssList);
		ss_lists = new ArrayList<City>();
		for (int i = 0; i < ssList.size(); i++) {
			City citys = new City();
			citys.setName(ssList.get(i).getName());
			citys.setPinyi(ssList.get(i).getNicknamePinyin());
			citys.setId(ssList.get(i).getId() + "");
			citys.setLongitude(ssList.get(i).getLongitude());
			citys.setLatitude(ssList.get(i).getLatitude());
			ss_lists.add(citys);
			if (ssList.get(i).getIsHot()) {
				City hotCopy = new City();
				hotCopy.setName(ssList.get(i).getName());
				hotCopy.setPinyi("1");
				hotCopy.setId(ssList.get(i).getId() + "");
				hotCopy.setLongitude(ssList.get(i).getLongitude());
				hotCopy.setLatitude(ssList.get(i).getLatitude());
				ss_hot.add(hotCopy);
			}
		}
		dismiss();
	}

	/**
	 * 控件声明
	 */
	private void initView() {
		// Inflates both pages into the ViewPager, creates the overlay handler and runnable, and
		// resets the location state.
		regist_city = (TextView) findViewById(R.id.regist_city);
		regist_scenic_spot = (TextView) findViewById(R.id.regist_scenic_spot);
		yesTextView = (TextView) findViewById(R.id.yes_tv);
		noTextView = (TextView) findViewById(R.id.no_tv);

		mVpFragment = (ViewPager) findViewById(R.id.vp_fragment);

		// Indicator bars in page order, index 0 under the city tab and index 1 under the scenic
		// tab. onPageSelected indexes this list by page position.
		list = new ArrayList<>();
		list.add(yesTextView);
		list.add(noTextView);

		views = new ArrayList<>();
		city_list = LayoutInflater.from(CityActivity.this).inflate(
				R.layout.city_list, null);
		scenic_spot_list = LayoutInflater.from(CityActivity.this).inflate(
				R.layout.scenic_spot_list, null);
		views.add(city_list);
		views.add(scenic_spot_list);
		// A local adapter for the pager; the adapter field is a different object.
		MyPagerAdapter adapter = new MyPagerAdapter(views);
		mVpFragment.setAdapter(adapter);
		mVpFragment.setPageTransformer(true, new RotateTransformer());

		// Reset here. Each ListAdapter constructor then replaces it with that adapter's own index.
		alphaIndexerCity = new HashMap<>();
		handlerCity = new Handler();
		overlayThread = new OverlayThread();

		// Lets the next location fix update the locate row, which starts in state 1, locating.
		isNeedFresh = true;
		locateProcess = 1;
	}

	/*
	 * 监听
	 */
	private void setListener() {
		regist_city.setOnClickListener(this);
		regist_scenic_spot.setOnClickListener(this);
		// Keeps the indicator bars, the tab colours and isCity in step with the page shown,
		// however the page was changed.
		mVpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// previousPosition holds the previously selected page, so only that page's indicator is
				// reset. It starts at 0, matching the first page.
				list.get(previousPosition).setBackgroundResource(R.color.background);
				TextView textView = list.get(position);
				textView.setBackgroundResource(R.color.blue);
				previousPosition = position;
				if (position == 0) {
					isCity = true;
					regist_city.setTextColor(getResources().getColor(
							R.color.blue));
					regist_scenic_spot.setTextColor(getResources().getColor(
							R.color.black));
				} else {
					isCity = false;
					regist_city.setTextColor(getResources().getColor(
							R.color.black));
					regist_scenic_spot.setTextColor(getResources().getColor(
							R.color.blue));
				}
				// The first page change builds the scenic page. onClick does the same, and isFirst
				// limits it to one build.
				if (isFirst) {
					ScenicSpot();
					isFirst = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}
		});
	}

	/**
	 * 城市
	 */
	private void initViewPager() {
		// 数据删选
		personCityList = (ListView) city_list.findViewById(R.id.city_list_view);
		// Builds the city page. It wires up search, the scroll overlay and result clicks, then
		// fills the list and starts location.
		resultCityList = (ListView) city_list
				.findViewById(R.id.city_search_result);
		mEdCitySh = (EditText) city_list.findViewById(R.id.ed_city_sh);
		mTvNoresultCity = (TextView) city_list.findViewById(R.id.tv_city_noresult);
		// 字母列表
		letterListViewCity = (MyLetterListView) city_list.findViewById(R.id.MyLetterListViewCity);
		// 监听触摸事件
		letterListViewCity.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// adapter is still null on the first build; setAdapter below installs the real
		// ListAdapter.
		personCityList.setAdapter(adapter);
		// 滚动条监听
		personCityList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only scrolling by the user should update the letter overlay.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
					// isScroll stays true until a letter touch clears it. This keeps the jump
					// caused by a letter touch from replacing the touched letter in the overlay.
					isScroll = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (isScroll) {
					// allCity_lists is the list given to the city ListAdapter, so firstVisibleItem
					// indexes it directly.
					if (mReady) {
						String name = allCity_lists.get(firstVisibleItem)
								.getName();
						String pinyi = allCity_lists.get(firstVisibleItem)
								.getPinyi();
						String text;
						// The first two rows are headers, so their name is shown. For later rows,
						// the first letter of the pinyin's first-spell form is shown in upper
						// case.
						if (firstVisibleItem < 2) {
							text = name;
						} else {
							text = PingYinUtil.converterToFirstSpell(pinyi)
									.substring(0, 1).toUpperCase();
						}
						overlayCity.setText(text);
						overlayCity.setVisibility(View.VISIBLE);
						// Removing the pending hide first restarts the one-second timer, so the
						// overlay stays up while scrolling continues.
						handlerCity.removeCallbacks(overlayThread);
						// 1s后隐藏对话框
						handlerCity.postDelayed(overlayThread, 1000);
					}
				}
			}
		});
		// 点击搜索结果
		resultCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// city_result holds the matches in the order shown, so position picks the tapped
				// row.
				ids = city_result.get(position).getId();
				// The intent is never started. It goes back to the caller as the result with code
				// 1, and finish closes this screen.
				Intent intent = new Intent();
				intent.setClass(CityActivity.this, HomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", city_result.get(position).getId());
				bundle.putString("name", city_result.get(position).getName());
				bundle.putString("longitude", city_result.get(position).getLongitude());
				bundle.putString("latitude", city_result.get(position).getLatitude());
				intent.putExtra("bundle", bundle);
				setResult(1, intent);
				finish();
			}
		});
		mEdCitySh.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text switches to search mode: the index and the full list are
				// hidden, and either the matches or the no-result text is shown. Clearing the text
				// brings back the full list.
				if (s.toString() != null && !"".equals(s.toString())) {
					city_result.clear();
					letterListViewCity.setVisibility(View.GONE);
					personCityList.setVisibility(View.GONE);
					// Searches city_lists, which has no header rows, so the headers never match.
					city_result = search(s.toString(), city_lists);
					if (city_result.size() <= 0) {
						mTvNoresultCity.setVisibility(View.VISIBLE);
						resultCityList.setVisibility(View.GONE);
					} else {
						mTvNoresultCity.setVisibility(View.GONE);
						resultCityList.setVisibility(View.VISIBLE);
						resultListAdapter = new ResultListAdapter(CityActivity.this, city_result);
						resultCityList.setAdapter(resultListAdapter);
					}
				} else {
					letterListViewCity.setVisibility(View.VISIBLE);
					personCityList.setVisibility(View.VISIBLE);
					resultCityList.setVisibility(View.GONE);
					mTvNoresultCity.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Creates the overlay window, which must exist before scrolling or a letter touch draws
		// into overlayCity.
		initOverlay();
		// Two header rows go first, at positions 0 and 1, and ListAdapter draws them as the locate
		// row and the hot grid. The sorted cities follow from position 2.
		City city = new City("定位", "0");
		allCity_lists.add(city);
		City hot = new City("热门", "1");
		allCity_lists.add(hot);
		allCity_lists.addAll(city_lists);
		setAdapter(allCity_lists, city_hot, 1);

		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// LocationClientOption 类，该类用来设置定位SDK的定位方式
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms. The client is stopped when a city is found or when the
		// locate row is drawn in state 2.
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		// 启动定位
		mLocationClient.start();
	}

	/**
	 * 景区
	 */
	private void ScenicSpot() {
		// Builds the scenic page the same way the city page is built, using the ss_ lists and
		// allss_lists. Runs once, on the first switch to the scenic page.
		personSSList = (ListView) scenic_spot_list
				.findViewById(R.id.list_view);
		resultSSList = (ListView) scenic_spot_list
				.findViewById(R.id.search_result);
		mEdSSSh = (EditText) scenic_spot_list.findViewById(R.id.sh);
		mTvNoresultSS = (TextView) scenic_spot_list.findViewById(R.id.tv_noresult);
		// 字母列表
		letterListViewSS = (MyLetterListView) scenic_spot_list
				.findViewById(R.id.MyLetterListView01);
		// 监听触摸事件
		letterListViewSS.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Holds the city ListAdapter until setAdapter below installs the scenic one.
		personSSList.setAdapter(adapter);
		// 滚动条监听
		personSSList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
					isScroll = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Uses the same overlay logic as the city list, but reads rows from allss_lists,
				// the list behind the scenic adapter.
				if (isScroll) {
					if (mReady && allss_lists != null) {
						String name = allss_lists.get(firstVisibleItem)
								.getName();
						String pinyi = allss_lists.get(firstVisibleItem)
								.getPinyi();
						String text;
						if (firstVisibleItem < 2) {
							text = name;
						} else {
							text = PingYinUtil.converterToFirstSpell(pinyi)
									.substring(0, 1).toUpperCase();
						}
						overlayCity.setText(text);
						overlayCity.setVisibility(View.VISIBLE);
						handlerCity.removeCallbacks(overlayThread);
						// 1s后隐藏对话框
						handlerCity.postDelayed(overlayThread, 1000);
					}
				}
			}
		});
		// 点击搜索结果
		resultSSList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ss_result holds the latest scenic matches in the order shown.
				ids = ss_result.get(position).getId();
				Intent intent = new Intent();
				intent.setClass(CityActivity.this, HomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", ss_result.get(position).getId());
				bundle.putString("name", ss_result.get(position).getName());
				bundle.putString("longitude", ss_result.get(position).getLongitude());
				bundle.putString("latitude", ss_result.get(position).getLatitude());
				intent.putExtra("bundle", bundle);
				setResult(1, intent);
				finish();
			}
		});
		mEdSSSh.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString() != null && !"".equals(s.toString())) {
					ss_result.clear();
					letterListViewSS.setVisibility(View.GONE);
					personSSList.setVisibility(View.GONE);
					// Searches ss_lists, which can still be empty if the scenic reply has not
					// arrived yet.
					ss_result = search(s.toString(), ss_lists);
					if (ss_result.size() <= 0) {
						mTvNoresultSS.setVisibility(View.VISIBLE);
						resultSSList.setVisibility(View.GONE);
					} else {
						mTvNoresultSS.setVisibility(View.GONE);
						resultSSList.setVisibility(View.VISIBLE);
						resultListAdapter = new ResultListAdapter(CityActivity.this, ss_result);
						resultSSList.setAdapter(resultListAdapter);
					}
				} else {
					letterListViewSS.setVisibility(View.VISIBLE);
					personSSList.setVisibility(View.VISIBLE);
					resultSSList.setVisibility(View.GONE);
					mTvNoresultSS.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Replaces the overlay window with a new one and points overlayCity at it, so later letter
		// hints appear in the new view.
		initOverlay();
		// Uses the same header rows as the city page. If the scenic reply arrives later, mHandler
		// appends its rows after them.
		City city = new City("定位", "0");
		allss_lists.add(city);
		City hot = new City("热门", "1");
		allss_lists.add(hot);
		allss_lists.addAll(ss_lists);
		setAdapter(allss_lists, ss_hot, 2);

		// The city page's client is replaced by this one, so it is stopped first.
		mLocationClient.stop();
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// LocationClientOption 类，该类用来设置定位SDK的定位方式
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		// 启动定位
		mLocationClient.start();
	}

	/**
	 * 监听的回调函数,导航栏两个按钮按下后的响应函数
	 */
	@Override
	public void onClick(View view) {
		// Tab clicks change the page and set the indicator and tab colours directly. When the page
		// actually changes, setCurrentItem also fires onPageSelected, which applies the same
		// styling.
		switch (view.getId()) {
			case R.id.regist_city:
				mVpFragment.setCurrentItem(0);
				yesTextView.setBackgroundResource(R.color.blue);
				noTextView.setBackgroundResource(R.color.background);
				regist_city.setTextColor(getResources().getColor(
						R.color.blue));
				regist_scenic_spot.setTextColor(getResources().getColor(
						R.color.black));
				isCity = true;
				break;
			case R.id.regist_scenic_spot:
				mVpFragment.setCurrentItem(1);
				yesTextView.setBackgroundResource(R.color.background);
				noTextView.setBackgroundResource(R.color.blue);
				regist_city.setTextColor(getResources().getColor(
						R.color.black));
				regist_scenic_spot.setTextColor(getResources().getColor(
						R.color.blue));
				isCity = false;
				// The first click on the scenic tab builds the scenic page, unless swiping has
				// already done so.
				if (isFirst) {
					ScenicSpot();
					isFirst = false;
				}
				break;
		}
	}

	/**
	 * 城市、景区两个页卡的ViewPager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * The two inflated pages, in tab order; the list does not change after construction.
		 */
		private List<View> mViewList;

		public MyPagerAdapter(List<View> mViewList) {
			this.mViewList = mViewList;
		}

		@Override
		public int getCount() {
			return mViewList != null ? mViewList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so the key matches the view
			// by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position));// 添加页卡
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));// 删除页卡
		}
	}

	/**
	 * listview的适配器
	 *
	 * @param list
	 */
	private void setAdapter(List<City> list, List<City> hotList, int page) {
		// Building a ListAdapter rebuilds its letter index, and the constructor also points
		// alphaIndexerCity at it. For page 1 the new adapter is also stored in the adapter field,
		// which the location code attaches again later.
		ListAdapter listAdapter = new ListAdapter(CityActivity.this, list, hotList);
		if (page == 1) {
			personCityList.setAdapter(adapter = listAdapter);
		} else if (page == 2) {
			personSSList.setAdapter(listAdapter);
		}
	}

	/**
	 * ListView的Item填充adapter
	 *
	 */
	public class ListAdapter extends BaseAdapter {
		/**
		 * Maps each letter to the first row position for this adapter's list. The letter listener
		 * reads it for the page shown.
		 */
		private HashMap<String, Integer> alphaIndexer;
		/**
		 * getItemViewType returns 0 to 3, so four types are declared. Positions 0 and 1 have their
		 * own layouts, and every other position uses the default branch.
		 */
		final int VIEW_TYPE = 4; // 0：定位，1：热门；3：普通，2：保留;
		ViewHolder holder;
		private List<City> list;
		private List<City> hotList;
		private LayoutInflater inflater;
		private Context context;

		public ListAdapter(final Context context, final List<City> list,
						   List<City> hotList) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;
			this.hotList = hotList;

			// Each list keeps its own index; the letter listener takes the shown list's one.
			alphaIndexerCity = alphaIndexer = new HashMap<>();
			// Sized to the list; only the positions where a new letter starts get an entry.
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// 获取汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getPinyi());
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = ((i - 1) >= 0) ? getAlpha(list.get(i - 1)
						.getPinyi()) : " ";
				// A letter is recorded only where it differs from the previous row's letter, so
				// each letter maps to its first row. For example, rows at positions 2, 3 and 4
				// whose pinyin starts with a, a and b give A→2 and B→4.
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getPinyi());
					alphaIndexerCity.put(name, i);
					sections[i] = name;
				}
			}

		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions 0, 1 and 2 return their own index and later ones return 3. Position 2,
			// type 2, has no case of its own, so it is drawn as an ordinary row.
			if (position >= 3) {
				return 3;
			} else {
				return position;
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			switch (viewType) {

				// The locate and hot rows are inflated again on every call, so they always show
				// the current locateProcess and hot list.
				case 0:
					// locate
					convertView = inflater.inflate(R.layout.frist_list_item, null);
					final TextView locateHint = (TextView) convertView
							.findViewById(R.id.locateHint);
					final Button city = (Button) convertView
							.findViewById(R.id.lng_city);

					city.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ids, longitude and latitude were filled when this row was last drawn
							// in state 2 with a matching city name. Without a match ids is null
							// and the tap returns nothing.
							if (locateProcess == 2 && ids != null) {
								Intent intent = new Intent();
								intent.setClass(CityActivity.this, HomeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", ids + "");
								bundle.putString("name", city.getText().toString());
								bundle.putString("longitude", longitude);
								bundle.putString("latitude", latitude);
								intent.putExtra("bundle", bundle);
								setResult(1, intent);
								finish();
							} else if (locateProcess == 3) { // 重新定位

								// Re-locate: back to state 1, redraw the row as locating, and
								// restart the client with isNeedFresh set, so the next fix is
								// handled.
								locateProcess = 1;
								personCityList.setAdapter(adapter);
								adapter.notifyDataSetChanged();

								mLocationClient.stop();
								isNeedFresh = true;
								LocationClientOption option = new LocationClientOption();
								option.setOpenGps(true); // 打开GPS
								option.setCoorType("bd09ll"); // 返回百度经纬度
								option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
								option.setAddrType("all");
								option.setIsNeedAddress(true);
								mLocationClient.setLocOption(option);
								currentCity = "";
								mLocationClient.start();

							}
						}
					});
					ProgressBar pbLocate = (ProgressBar) convertView
							.findViewById(R.id.pbLocate);
					if (locateProcess == 1) {
						locateHint.setText("正在定位");
						city.setVisibility(View.GONE);
						pbLocate.setVisibility(View.VISIBLE);
					} else if (locateProcess == 2) { // 定位到城市
						locateHint.setText("定位城市");
						city.setVisibility(View.VISIBLE);
						city.setText(currentCity);
						// The client is stopped as soon as the row shows a located city.
						mLocationClient.stop();
						pbLocate.setVisibility(View.GONE);
						// Cleared before the lookup. A match fills ids and the coordinates and
						// returns the row at once.
						ids = null;
						for (int i = 0; i < cityList.size(); i++) {
							if (cityList.get(i).getName().equals(city.getText().toString())){
								ids = cityList.get(i).getId() + "";
								longitude = cityList.get(i).getLongitude();
								latitude = cityList.get(i).getLatitude();
								return convertView;
							}
						}
					} else if (locateProcess == 3) { // 未定位城市
						locateHint.setText("未定位到城市,请选择");
						city.setVisibility(View.VISIBLE);
						city.setText("重新选择");
						pbLocate.setVisibility(View.GONE);
					}
					break;
				case 1:
					//hot city
					convertView = inflater.inflate(R.layout.recent_city, null);
					GridView hotCity = (GridView) convertView
							.findViewById(R.id.recent_city);
					// The grid's item listener only shows a toast with the name from city_hot at
					// that position. Each cell's text view has its own listener in HotCityAdapter
					// that returns the choice.
					hotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							Toast.makeText(getApplicationContext(),
									city_hot.get(position).getName(),
									Toast.LENGTH_SHORT).show();
						}
					});
					hotCity.setAdapter(new HotCityAdapter(context, hotList));
					TextView hotHint = (TextView) convertView
							.findViewById(R.id.recentHint);
					// The hint follows the page shown when the row is drawn, not which list the
					// adapter holds.
					if (mVpFragment.getCurrentItem() == 0) {
						hotHint.setText("热门城市");
					} else {
						hotHint.setText("热门景区");
					}
					break;

				default:
					// Android reuses convertView only within the same view type, so a reused view
					// here is always a list_item layout with its ViewHolder tag.
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.list_item, null);
						holder = new ViewHolder();
						holder.mLlItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
						holder.alpha = (TextView) convertView
								.findViewById(R.id.alpha);
						holder.name = (TextView) convertView
								.findViewById(R.id.name);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					if (position >= 1) {
						holder.name.setText(list.get(position).getName());
						// 获取汉语拼音首字母
						String currentStr = getAlpha(list.get(position)
								.getPinyi());
						// 上一个汉语拼音首字母，如果不存在为" "
						String previewStr = ((position - 1) >= 0) ? getAlpha(list
								.get(position - 1).getPinyi()) : " ";
						// The letter heading shows only on the first row of each letter, matching
						// the index built in the constructor.
						if (!previewStr.equals(currentStr)) {
							holder.alpha.setVisibility(View.VISIBLE);
							holder.alpha.setText(currentStr);
						} else {
							holder.alpha.setVisibility(View.GONE);
						}
					}
					//点击事件
					holder.mLlItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ids = list.get(position).getId();
							Intent intent = new Intent();
							intent.setClass(CityActivity.this, HomeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", list.get(position).getId());
							bundle.putString("name", list.get(position).getName());
							bundle.putString("longitude", list.get(position).getLongitude());
							bundle.putString("latitude", list.get(position).getLatitude());
							intent.putExtra("bundle", bundle);
							setResult(1, intent);
							finish();
						}
					});
					break;
			}
			return convertView;
		}

		private class ViewHolder {
			LinearLayout mLlItem;
			TextView alpha;
			TextView name;
		}

	}

	/**
	 * Grid adapter for the hot entries. Each cell is inflated anew, and its text view returns the
	 * chosen entry to the caller.
	 */
	class HotCityAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<City> hotCitys;

		public HotCityAdapter(Context context, List<City> hotCitys) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.hotCitys = hotCitys;

		}

		@Override
		public int getCount() {
			return hotCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_city, null);
			final TextView city = (TextView) view.findViewById(R.id.city);
			city.setText(hotCitys.get(position).getName());
			city.setOnClickListener(new View.OnClickListener() {

				@Override // 点击热点城市
				public void onClick(View v) {
					ids = hotCitys.get(position).getId();
					Intent intent = new Intent();
					intent.setClass(CityActivity.this, HomeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", hotCitys.get(position).getId());
					bundle.putString("name", hotCitys.get(position).getName());
					bundle.putString("longitude", hotCitys.get(position).getLongitude());
					bundle.putString("latitude", hotCitys.get(position).getLatitude());
					intent.putExtra("bundle", bundle);
					setResult(1, intent);
					finish();
				}

			});
			return view;
		}

	}

	/**
	 * Hides the overlay. It is posted with a one-second delay after each overlay update and
	 * removed before each new post.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlayCity.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		// A second call replaces the first overlay window.
		if (overlayCity != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayCity);
		}
		// Marks that overlayCity exists, which the scroll listeners check before drawing.
		mReady = true;
		LayoutInflater inflater = LayoutInflater.from(this);
		overlayCity = (TextView) inflater.inflate(R.layout.overlay, null);
		overlayCity.setVisibility(View.INVISIBLE);
		// An application-level window that takes neither focus nor touches, so input still reaches
		// the lists beneath it. It starts invisible and is shown only when a letter or name is
		// set.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayCity, lp);
	}

	/**
	 * 获取汉语拼音首字母
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// For text starting with a Latin letter, returns that letter in upper case. Returns "定位"
		// for exactly "0", "热门" for exactly "1", and "#" for null, blank or anything else. For
		// example " beijing" gives "B", "1" gives "热门" and "2a" gives "#".
		String text;
		if (str == null) {
			text = "#";
		} else if (str.trim().length() == 0) {
			text = "#";
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				text = (c + "").toUpperCase();
			} else if (str.equals("0")) {
				text = "定位";
			} else if (str.equals("1")) {
				text = "热门";
			} else {
				text = "#";
			}
		}
		return text;
	}

	/**
	 * 按首字母排序
	 * @param names
	 * @return
	 */
	private ArrayList<Citys> sortFriends(List<Citys> names) {
		// Groups entries by the character from getSearchKey, then joins the groups in the order of
		// the de_search_letters array. Entries keep their input order within a group, and an entry
		// whose key is not in the array is left out. Example: keys b, a, b with an array that puts
		// a before b give a, b, b.
		String[] searchLetters = getResources().getStringArray(
				R.array.de_search_letters);
		HashMap<String, ArrayList<Citys>> userMap = new HashMap<String, ArrayList<Citys>>();
		ArrayList<Citys> friendsArrayList = new ArrayList<Citys>();
		for (Citys friend : names) {
			String letter = new String(new char[]{friend.getSearchKey()});
			if (userMap.containsKey(letter)) {
				ArrayList<Citys> friendList = userMap.get(letter);
				friendList.add(friend);
			} else {
				ArrayList<Citys> friendList = new ArrayList<Citys>();
				friendList.add(friend);
				userMap.put(letter, friendList);
			}
		}
		for (int i = 0; i < searchLetters.length; i++) {
			String letter = searchLetters[i];
			ArrayList<Citys> fArrayList = userMap.get(letter);
			if (fArrayList != null) {
				friendsArrayList.addAll(fArrayList);
			}
		}
		return friendsArrayList;
	}

	/**
	 * 搜索
	 *
	 * @param str
	 * @return
	 */
	public ArrayList search(String str, List list) {
		// Pattern.quote makes the text match literally, so characters such as . or * in the input
		// lose their regex meaning. find accepts the text anywhere in the name. The list is
		// raw-typed and each element is cast to City.
		ArrayList results = new ArrayList<>();
		// 输入按普通文字匹配
		Pattern pattern = Pattern.compile(Pattern.quote(str));
		for (int i = 0; i < list.size(); i++) {
			Matcher matcher = pattern.matcher(((City) list.get(i)).getName());
			if (matcher.find()) {
				results.add(list.get(i));
			}
		}
		return results;
	}

	/**
	 * 字母索引的触摸监听
	 */
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Clears isScroll so the scroll caused by setSelection below does not replace the
			// touched letter in the overlay.
			isScroll = false;
			// Both pages use this listener class, so the index is taken from the adapter of the
			// page shown, chosen by isCity.
			ListAdapter shown = (ListAdapter) (isCity ? personCityList : personSSList).getAdapter();
			if (shown != null) {
				alphaIndexerCity = shown.alphaIndexer;
			}
			// A letter with no row is ignored. Otherwise the list jumps to that letter's first row
			// and the overlay shows the letter for one second.
			if (alphaIndexerCity.get(s) != null) {
				int position = alphaIndexerCity.get(s);
				if (isCity) {
					personCityList.setSelection(position);
				} else {
					personSSList.setSelection(position);
				}
				overlayCity.setText(s);
				overlayCity.setVisibility(View.VISIBLE);
				handlerCity.removeCallbacks(overlayThread);
				// 1s后隐藏对话框
				handlerCity.postDelayed(overlayThread, 1000);
			}
		}

	}

	/**
	 * 百度定位
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {// 百度定位回调函数
			Log.e("info", "city = " + location.getCity());
			// Only the first callback after isNeedFresh is set changes the locate row. Later
			// periodic fixes are ignored until a re-locate.
			if (isNeedFresh) {
				isNeedFresh = false;
				// No city name means the fix failed. State 3 makes the locate row offer a
				// re-selection.
				if (location.getCity() == null) { // 定位未成功
					locateProcess = 3;// 未定位到城市
					personCityList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					mLocationClient.stop();
					// Drops the last character, so a three-character name keeps its first two.
					currentCity = location.getCity().substring(0,
							location.getCity().length() - 1); // 去掉“市”
					locateProcess = 2;// 定位到城市
					// Attaching the adapter again redraws the locate row, which reads
					// locateProcess and currentCity.
					personCityList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 列表适配器
	 */
	private class ResultListAdapter extends BaseAdapter {

		private ArrayList<City> results = new ArrayList<City>();
		private LayoutInflater inflater;

		public ResultListAdapter(Context context, ArrayList<City> results) {
			inflater = LayoutInflater.from(context);
			this.results = results;
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the list_item layout but fills only the name.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(results.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

	@Override
	protected void onDestroy() {
		// Stores which page was active and the id of the last chosen entry. The id is null if
		// nothing was chosen, or if the located city had no matching entry when its row was drawn.
		SharedPreferences.Editor editor = AppContext.getInstance().getSharedPreferences().edit();
		editor.putBoolean("IDENTIFICATION",isCity);
		editor.putString("IDENTIFICATIONID",ids);
		editor.apply();
		// The overlay was added to the window manager directly, so it is removed here to keep it
		// from outliving the activity.
		if (overlayCity != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayCity);
		}
		// Stops whichever client was created last, the city one or the scenic one.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
