/*
 * Shows one vehicle as a card. onCreateView reads the vehicle and store id from the arguments,
 * inflates the layout once, fills title, image, device number and spec tags, and wires the booking
 * button. The built view is kept in a field and detached from any old parent before it is
 * returned, so later calls reuse it unchanged.
 */
package com.quarero.dada.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.dada.user.Activity.OrderAcknowledgementActivity;
import com.quarero.dada.user.Activity.SignActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.VehiclesListVO;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.PicassoUtil;
import com.quarero.dada.user.view.tag.TagContainerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Card for one vehicle, filled from the VehiclesListVO passed to the constructor and kept in its
 * arguments, so the system can recreate it through the empty constructor.
 */
public class BikeFragment extends Fragment {
	/**
	 * Set on the first onCreateView only; later calls skip reading arguments and filling views.
	 */
	private View view;

	private VehiclesListVO vehiclesListVO;
	private TextView tv_devicenum;
	private Button bespoke;
	private TextView tv_title;
	private ImageView image_head;
	private TagContainerLayout tagContainerLayout;
	private List<String> nameList;
	private String storeId;

	public BikeFragment() {
	}

	/**
	 * Only the bundle is filled here; the fields stay null until onCreateView copies the values
	 * back.
	 */
	public BikeFragment(VehiclesListVO vehiclesListVO, String storeId) {
		Bundle args = new Bundle();
		args.putSerializable("vehiclesListVO", vehiclesListVO);
		args.putString("Id", storeId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			vehiclesListVO = (VehiclesListVO) getArguments().getSerializable("vehiclesListVO");
			storeId = getArguments().getString("Id");
			view = inflater.inflate(R.layout.vehicles_list_item_two, container,
					false);
			initView(view);
			// Prefixing "" makes a null name show as the text null instead of throwing.
			tv_title.setText("" + vehiclesListVO.getName());
			// A null or empty path shows the bundled placeholder; otherwise the relative path is
			// joined to the image base URL.
			if (vehiclesListVO.getImageUrl() == null
					|| vehiclesListVO.getImageUrl().equals("")) {
				image_head.setImageResource(R.mipmap._information_74);
			} else {
				PicassoUtil.loadImage(getActivity(), image_head,
						GuewerHttpUtil.HTTP_IMAGE_URL
								+ vehiclesListVO.getImageUrl());
			}
			tv_devicenum.setText("" + vehiclesListVO.getDeviceNo());
			tagContainerLayout.removeAllTags();
			nameList = new ArrayList<String>();
			// Only non-empty specs become tags, so zero to three appear, in the order battery,
			// front fork, max speed.
			if (vehiclesListVO.getBattery() != null
					&& !vehiclesListVO.getBattery().equals(""))
				nameList.add(vehiclesListVO.getBattery());
			if (vehiclesListVO.getFrontfork() != null
					&& !vehiclesListVO.getFrontfork().equals(""))
				nameList.add(vehiclesListVO.getFrontfork());
			if (vehiclesListVO.getMaxSpeed() != null
					&& !vehiclesListVO.getMaxSpeed().equals(""))
				nameList.add(vehiclesListVO.getMaxSpeed());
			tagContainerLayout.setTags(nameList);
			bespoke.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Login counts only when ISLOGIN holds the exact text true; a missing key
					// reads as empty and leads to sign-in.
					if (AppContext.getInstance().getSharedPreferences()
							.getString("ISLOGIN", "").equals("true")) {
						Intent intent = new Intent(getActivity(), OrderAcknowledgementActivity.class);
						// Sends the vehicle's own id, not the store id given to the constructor.
						intent.putExtra("id", vehiclesListVO.getId());
						startActivity(intent);
					}else{
						startActivity(new Intent(getActivity(),SignActivity.class));
					}
				}
			});
		}
		// On reuse the cached view may still sit in an old container; removing it avoids adding a
		// view that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView(View view) {
		tv_devicenum = (TextView) view.findViewById(R.id.tv_devicenum);
		bespoke = (Button) view.findViewById(R.id.bespoke);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		image_head = (ImageView) view.findViewById(R.id.image_head);
		tagContainerLayout = (TagContainerLayout) view
				.findViewById(R.id.tagcontainerLayout1);
	}

}
