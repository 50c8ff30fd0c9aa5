/*
 * Reuses the news list's rows and ad placement for text items and overrides only what a tap
 * records and passes on.
 */
package com.selnevo.app88.adapter;

import android.content.Context;
import android.content.Intent;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.entity.MNew;
import com.selnevo.app88.entity.MPart;

/**
 * Text (part) list: the news list's rows and ad rows; a tap opens the text by partID.
 */
public class MpartListAdapter extends MNewListviewAdapter {

	public MpartListAdapter(Context context) {
		super(context);
	}

	@Override
	protected Intent open(MNew mNew, Intent intent) {
		// The cast requires the list to hold MPart objects. The entry goes to the text history,
		// and the detail screen receives "partID" instead of "newsID".
		MoFangApplication.application.manager.addMPartHistory((MPart) mNew, "history");
		return intent.putExtra("partID", mNew.getId());
	}
}
