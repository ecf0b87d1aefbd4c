package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.NineBtnAdapter;
import com.norvonix.yahei.model.NineButtonModel;

import java.util.List;

/**
 * A hub tab of MainActivity: a title over a grid of nine-buttons read from an XML resource. A tap
 * opens the intent the subclass builds for the button's tag.
 */
public abstract class MainNineBtnFragment extends Fragment {

	private List<NineButtonModel> models;

	protected abstract int getTitle();

	protected abstract List<NineButtonModel> getButtons(Context context);

	/**
	 * The intent that opens the screen of a tag, or null when the tag opens nothing.
	 */
	protected abstract Intent getIntent(Context context, String tag);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.n_main_nine_btn, container, false);
		((TextView) view.findViewById(R.id.public_head_title)).setText(getTitle());
		view.findViewById(R.id.public_head_back).setVisibility(View.GONE);
		models = getButtons(getActivity());
		NineBtnAdapter adapter = new NineBtnAdapter(getActivity(), models);
		adapter.setOnItemClickListener(new NineBtnAdapter.NineButtonOnClickListener() {
			@Override
			public void onClick(int position, View v) {
				Intent intent = getIntent(getActivity(), models.get(position).getTag());
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		RecyclerView grid = (RecyclerView) view.findViewById(R.id.nine_btn_grid);
		grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		grid.setAdapter(adapter);
		return view;
	}
}
