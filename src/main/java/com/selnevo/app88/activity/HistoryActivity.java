/*
 * Shows browsing history split into per-type tabs, with a bottom button bar and a title-bar action
 * that deletes the visible type's history. initBottom reads the item list from
 * DIYItem.parseItemList and adds one hidden HistoryFragment per shown item, then shows the first.
 * Each tab click records its type in nowTypeString and shows only its own fragment. The delete
 * action reads nowTypeString to pick both the prompt text and the manager call, then sends
 * DEL_HISTORY_STRING as a local broadcast.
 */
package com.selnevo.app88.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.entity.DIYItem;
import com.selnevo.app88.fragment.HistoryFragment;
import com.selnevo.app88.util.DialogMag;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {

    /**
     * Sized to all listed items, but only the first buttons.size() slots are filled, because
     * hidden items take none.
     */
    HistoryFragment[] mHistoryFragments;

    /**
     * Transaction shared by initBottom and the tab clicks; each click replaces it with a fresh one
     * before using it.
     */
    FragmentTransaction t;
    /**
     * Tab buttons in slot order, so buttons.get(k) and mHistoryFragments[k] belong to the same
     * tab.
     */
    ArrayList<Button> buttons = new ArrayList<Button>();

    ImageView titleImageRight;

    /**
     * Type code of the visible tab as a string: "1" news, "2" pictures, "4" video, "6" parts. It
     * is set from the first shown item and then by each tab click.
     */
    String nowTypeString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        titleImageRight = (ImageView) findViewById(R.id.title_image_right);
        titleImageRight.setImageResource(R.drawable.title_del);

        findViewById(R.id.title_btn_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String delPromptString = getString(R.string.del_prompt);
                // Integer.valueOf parses the type code; any code other than 1, 2, 4 or 6 leaves
                // the $var placeholder unchanged in the prompt.
                switch (Integer.valueOf(nowTypeString)) {
                    case 1:
                        delPromptString =
                                delPromptString.replace("$var", getString(R.string.news));
                        break;
                    case 2:
                        delPromptString =
                                delPromptString.replace("$var", getString(R.string.pic));
                        break;
                    case 4:
                        delPromptString =
                                delPromptString.replace("$var", getString(R.string.video));
                        break;
                    case 6:
                        delPromptString =
                                delPromptString.replace("$var", getString(R.string.part));
                        break;
                    default:
                        break;
                }
                DialogMag.build2ButtonDialog(HistoryActivity.this,
                        getString(R.string.prompt),
                        delPromptString,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same four codes choose which manager delete method runs,
                                // each with the "history" key; any other code deletes nothing but
                                // still sends the broadcast below.
                                if (nowTypeString.equalsIgnoreCase("1")) {
                                    MoFangApplication.application.manager.delNewHistory("history");
                                } else if (nowTypeString.equalsIgnoreCase("2")) {
                                    MoFangApplication.application.manager.delPictureHistory("history");
                                } else if (nowTypeString.equalsIgnoreCase("4")) {
                                    MoFangApplication.application.manager.delMovieHistory("history");
                                } else if (nowTypeString.equalsIgnoreCase("6")) {
                                    MoFangApplication.application.manager.delPartHistory("history");
                                }

                                // The broadcast is sent after the delete call has returned.
                                LocalBroadcastManager.getInstance(HistoryActivity.this)
                                        .sendBroadcast(new Intent(HistoryFragment.DEL_HISTORY_STRING));
                            }
                        }).show();
            }
        });
        findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleTextView(R.string.right_line7);
        initBottom(this, (LinearLayout) findViewById(R.id.main_bottom));
        MoFangApplication.getGaTracker().set("&cd", "浏览历史页面");
    }

    private void initBottom(final FragmentActivity context, LinearLayout bottomLayout) {
        // The order of the parsed items sets the order of the buttons and slots.
        final ArrayList<DIYItem> items =
                DIYItem.parseItemList(context, "content_item", "content", true, false);
        // With no items nothing is built, and mHistoryFragments stays null.
        if (items.size() > 0) {
            mHistoryFragments = new HistoryFragment[items.size()];
            t = context.getSupportFragmentManager().beginTransaction();
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < items.size(); i++) {
                // Slot of this item's button and fragment among the shown items, so each click
                // listener knows which slot is its own.
                final int j = buttons.size();
                DIYItem diyItem = items.get(i);
                final String typeString = diyItem.getTypeString();
                // The first shown item sets the current type.
                if (j == 0 && diyItem.isShow()) {
                    nowTypeString = typeString;
                }
                // The click loop pairs buttons.get(k) with mHistoryFragments[k]; a hidden item
                // takes no slot.
                if (diyItem.isShow()) {
                    View view = inflater.inflate(R.layout.content_bottom_text, null);
                    Button button = (Button) view.findViewById(R.id.button);
                    // The label is element 2 of this type's bottomPicMap entry, passed to setText
                    // as a string resource id.
                    button.setText(MoFangApplication.bottomPicMap.get(diyItem.getTypeString())[2].intValue());
                    buttons.add(button);
                    // Each fragment gets its type code and the "history" key.
                    mHistoryFragments[j] = HistoryFragment.newInstance(typeString, "history");
                    t.add(R.id.content, mHistoryFragments[j]);
                    t.attach(mHistoryFragments[j]);
                    // Every fragment starts hidden; the one to show is chosen after the loop.
                    t.hide(mHistoryFragments[j]);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with shown types 1, 2 and 4, clicking the second button
                            // gives j = 1, so slot 1 is shown with main_bottom text while slots 0
                            // and 2 are hidden and grayed, and nowTypeString becomes "2".
                            nowTypeString = typeString;
                            t = context.getSupportFragmentManager().beginTransaction();
                            for (int k = 0; k < buttons.size(); k++) {
                                if (k == j) {
                                    t.show(mHistoryFragments[k]);
                                    buttons.get(k)
                                            .setTextColor(getResources().getColor(R.color.main_bottom));
                                } else {
                                    t.hide(mHistoryFragments[k]);
                                    buttons.get(k)
                                            .setTextColor(getResources().getColor(R.color.gray_text));
                                }

                            }
                            t.commitAllowingStateLoss();
                        }
                    });
                    // An equal weight of 1.0 splits the bottom bar evenly among the shown buttons.
                    bottomLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1.0f));

                }

            }
            // The adds are committed first, then a second transaction shows slot 0, the first
            // shown item.
            t.commitAllowingStateLoss();
            t = context.getSupportFragmentManager().beginTransaction();
            t.show(mHistoryFragments[0]);
            t.commitAllowingStateLoss();
            // Only slot 0 is colored here; the other buttons keep the color from their layout
            // until a click grays them.
            buttons.get(0).setTextColor(getResources().getColor(R.color.main_bottom));
        }
    }
}
