/*
 * Builds a popup of action buttons for one app, taken from the view's tag, and reports each choice
 * to the caller's Handler as a Message. The constructor reads the shared blacklist and whitelist
 * maps from the application object to decide which list buttons appear. It then creates numbered
 * buttons for up to two rows and wires a counter stepper that starts hidden. onClick turns the
 * clicked view's id and tag into arg1; list changes are written to the maps and saved to
 * preferences before dispatch. Adding to the blacklist takes two steps: the option is held as
 * pending, and the counter is stored only when Close is pressed.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class BLWLOptionSetPopupWindow extends PopupWindow implements
		View.OnClickListener {

	String[] items;
	Typeface tf;
	AppInfo ai;
	HashMap<String, Integer> pkgs_wl;
	HashMap<String, Integer> pkgs_bl;
	MainAppClass mainApp;
	View vw;

	Button bWl, bBL, bK, bFS, bL, bHS;
	ListView lv;

	String WL_ADD = "WhiteList Add";
	String WL_REM = "WhiteList Remove";
	String BL_ADD = "BlackList Add";
	String BL_REM = "BlackList Remove";
	String KILL = "Kill App";
	String FSTOP = "Force Stop";
	String UNINS = "Uninstall";
	String LAUNCH = "Launch";
	String CLEAR = "Clear";

	LinearLayout line0, line1, line2, line3, line4;
	/**
	 * First id given to generated option buttons; onClick treats ids from base up to base + 9 as
	 * option buttons, so both rows together must stay within ten buttons.
	 */
	int base = 405040501;
	/**
	 * Value shown by the stepper, starting at 10; on Close after a pending Blacklist Add it
	 * becomes the package's blacklist entry.
	 */
	int counter = 10;

	Context ct;
	/**
	 * Set only when a registered user picks Blacklist Add; Close checks it to decide whether to
	 * save counter into the blacklist.
	 */
	String pendingOption;
	Handler h;

	ArrayList<String> arrOptions = new ArrayList<String>();

	ArrayList<String> arrOptionsL1 = new ArrayList<String>();

	ArrayList<String> arrOptionsL2 = new ArrayList<String>();

	public BLWLOptionSetPopupWindow(Context c, MainAppClass _mainApp, View vw,
			Object TAG, int width, int height, boolean bShowLine2, Handler hd) {

		super(_mainApp);

		ct = c;
		mainApp = _mainApp;
		this.vw = vw;
		h = hd;
		setContentView(vw);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

		ai = (AppInfo) TAG;
		line0 = (LinearLayout) vw.findViewById(R.id.bl_ll);
		line1 = (LinearLayout) vw.findViewById(R.id.bl_l1);
		line2 = (LinearLayout) vw.findViewById(R.id.bl_l2);
		line3 = (LinearLayout) vw.findViewById(R.id.bl_l3);
		line4 = (LinearLayout) vw.findViewById(R.id.bl_l4);
		TextView txt = (TextView) vw.findViewById(R.id.bl_appTitle);
		Button b = (Button) vw.findViewById(R.id.bl_close);

		b.setOnClickListener(this);
		txt.setText(ai.title);
		txt.setTypeface(tf);
		txt.setTextColor(Color.WHITE);
		b.setText("Close");
		b.setTypeface(tf);
		b.setTextColor(Color.BLACK);

		Button b1 = (Button) vw.findViewById(R.id.goGooglePlay);
		b1.setOnClickListener(this);

		boolean inBL = false;
		boolean inWL = false;
		pkgs_bl = mainApp.pkgs_bl;
		// Blacklist membership wins: the whitelist is checked only when the package isn't
		// blacklisted, so at most one remove button appears.
		if (pkgs_bl.containsKey(ai.pkgName))
			inBL = true;
		if (!inBL) {
			HashMap<String, Integer> pkgs_wl = mainApp.pkgs_wl;
			if (pkgs_wl.containsKey(ai.pkgName))
				inWL = true;
		}

		// A listed package gets just its remove button; an unlisted one gets both add buttons.
		if (inBL)
			arrOptionsL1.add(BL_REM);
		else if (inWL)
			arrOptionsL1.add(WL_REM);
		else {
			arrOptionsL1.add(BL_ADD);
			arrOptionsL1.add(WL_ADD);
		}
		// Kill and Force Stop are left out when the app's action is 1; Launch and Clear are added
		// in every case.
		if (ai.action != 1) {
			arrOptionsL2.add(KILL);
			arrOptionsL2.add(FSTOP);
		}

		arrOptionsL2.add(LAUNCH);
		arrOptionsL2.add(CLEAR);

		// Ids run on across both rows, e.g. an unlisted app with action 0 gets base and base+1 on
		// row one and base+2 to base+5 on row two.
		int base_incr = base;
		for (int i = 0; i < arrOptionsL1.size(); ++i) {
			Button button = createStockButtonLL(arrOptionsL1.get(i),
					mainApp.label1FontSize, arrOptionsL1.get(i), base_incr++);
			button.setOnClickListener(this);
			// The tag holds the option text, which onClick compares to pick the action.
			button.setTag(arrOptionsL1.get(i));
			line1.addView(button);
		}
		if (bShowLine2) {
			for (int i = 0; i < arrOptionsL2.size(); ++i) {
				Button button = createStockButtonLL(arrOptionsL2.get(i),
						mainApp.label2FontSize, arrOptionsL2.get(i), base_incr++);
				button.setOnClickListener(this);
				button.setTag(arrOptionsL2.get(i));
				line2.addView(button);
			}
		} else {
			// Zero-size params plus INVISIBLE collapse the row so it takes no space in the layout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
			line2.setLayoutParams(lp);
			line2.setVisibility(View.INVISIBLE);
		}

		arrOptions.addAll(arrOptionsL1);
		arrOptions.addAll(arrOptionsL2);

		init_value_set_ctrls();
		// Row three (the stepper) and row four start collapsed; onClick reveals one of them after
		// Blacklist Add.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, 0);
		line3.setLayoutParams(lps);
		line3.setVisibility(View.INVISIBLE);
		line4.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		line4.setVisibility(View.INVISIBLE);
		// Row four is handled in onClick like the goGooglePlay button.
		line4.setOnClickListener(this);

	}

	/**
	 * Picks a background by exact option text; options with no match, such as Launch and Clear,
	 * fall back to dark gray.
	 */
	void setColor(String Text, Button btn) {
		if (Text.compareTo(BL_ADD) == 0 || Text.compareTo(BL_REM) == 0) {
			btn.setBackgroundColor(Color.rgb(253, 125, 110));

		} else if (Text.compareTo(WL_ADD) == 0 || Text.compareTo(WL_REM) == 0) {
			btn.setBackgroundColor(Color.rgb(98, 193, 74));

		} else if (Text.compareTo(FSTOP) == 0) {
			btn.setBackgroundColor(Color.rgb(62, 190, 225));

		} else if (Text.compareTo(KILL) == 0) {
			btn.setBackgroundColor(Color.rgb(98, 193, 74));

		} else {
			btn.setBackgroundColor(Color.DKGRAY);
		}
	}

	private Button createStockButtonLL(String Text, int FS, Object TAG, int id) {
		Button btn = new Button(ct);
		btn.setText(Text);
		btn.setTag(TAG);
		btn.setId(id);
		btn.setEnabled(true);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
		p.setMargins(1, 1, 1, 1);
		btn.setLayoutParams(p);
		btn.setTypeface(tf);
		btn.setPadding(1, 1, 1, 1);
		setColor(Text, btn);
		btn.setTextColor(Color.WHITE);
		return btn;
	}

	private void init_value_set_ctrls() {
		Button btn = (Button) vw.findViewById(R.id.bAdd);
		btn.setTextColor(Color.WHITE);
		btn.setText("+");
		btn.setTypeface(tf);
		btn.setEnabled(true);
		btn.setBackgroundDrawable(ct.getResources().getDrawable(
				R.drawable.btn_img));

		btn.setEnabled(true);

		final TextView display = (TextView) vw.findViewById(R.id.tvDisplay);
		display.setText(String.valueOf(counter));
		display.setTypeface(tf);
		display.setEnabled(true);
		display.setTextColor(Color.WHITE);
		display.setBackgroundDrawable(ct.getResources().getDrawable(
				R.drawable.btn_img));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps up only below 100, and the minus button steps down only above 0, so the
				// counter stays within 0 to 100.
				if (counter != 100)
					display.setText("" + (++counter));
			}
		});

		Button btn1 = (Button) vw.findViewById(R.id.bSub);
		btn1.setTextColor(Color.WHITE);
		btn1.setText("-");
		btn1.setTypeface(tf);
		btn1.setEnabled(true);
		btn1.setBackgroundDrawable(ct.getResources().getDrawable(
				R.drawable.btn_img));

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (counter != 0)
					display.setText("" + (--counter));

			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// arg2 and obj are preset for every branch; the branches below overwrite arg1 and, for
		// Close, obj.
		Message msg = new Message();
		msg.arg2 = ai.imp;
		msg.obj = ai.pkgName;

		if ((vid == R.id.goGooglePlay)
				|| (vid == R.id.bl_l4)) {
			msg.arg1 = 5;
			msg.obj = ai.pkgName;
		} else if (vid == R.id.bl_close) {
			msg.arg1 = -1;
			msg.obj = "";
			// After a pending Blacklist Add, Close stores the stepper value for the package and
			// saves the map before the message is sent; otherwise Close sends arg1 -1 with an
			// empty obj.
			if ((pendingOption != null)
					&& (pendingOption.equalsIgnoreCase(BL_ADD))) {
				mainApp.pkgs_bl.put(ai.pkgName, counter);
				MiscUtils.SavePrefrenceList(ct,
						"com.garnemex.powerdogtaskmanager.blacklist_pkgs",
						mainApp.pkgs_bl);
				msg.arg1 = 4;
				msg.obj = ai.pkgName;
			}
		} else if (vid >= base && vid < (base + 10)) {
			try {
				String optionStr = (String) v.getTag();
				if (optionStr.equalsIgnoreCase(BL_ADD)) {
					// Unregistered users get rows one and two collapsed, the title changed and row
					// four shown at 70 dp; registered users get the option held as pending and the
					// stepper row shown. Both reuse row one's original params object.
					if (!mainApp.registered) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line1
								.getLayoutParams();
						line1.setLayoutParams(new LinearLayout.LayoutParams(0,
								0));
						line1.setVisibility(View.INVISIBLE);
						line2.setLayoutParams(new LinearLayout.LayoutParams(0,
								0));
						line2.setVisibility(View.INVISIBLE);
						TextView tv1 = (TextView) vw
								.findViewById(R.id.bl_appTitle);
						tv1.setText("GoPro");
						lp.height = MiscUtils.dpToPx(ct, 70);
						line4.setLayoutParams(lp);
						line4.setVisibility(View.VISIBLE);
					} else {
						pendingOption = optionStr;
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line1
								.getLayoutParams();
						LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
								0, 0);
						line2.setLayoutParams(nlp);
						line2.setVisibility(View.INVISIBLE);
						line3.setLayoutParams(lp);
						line3.setVisibility(View.VISIBLE);
					}
					// Returns before dispatch, so Blacklist Add sends no message until Close.
					return;
				} else if (optionStr.equalsIgnoreCase(WL_ADD)) {
					mainApp.pkgs_wl.put(ai.pkgName, 1);
					MiscUtils.SavePrefrenceList(ct,
							"com.garnemex.powerdogtaskmanager.whitelist_pkgs",
							mainApp.pkgs_wl);
					msg.arg1 = 4;
					msg.obj = ai.pkgName;
				} else if (optionStr.equalsIgnoreCase(BL_REM)) {
					// Removal clears the entry and saves the whole map under the same preference
					// key used when adding.
					mainApp.pkgs_bl.remove(ai.pkgName);
					MiscUtils.SavePrefrenceList(ct,
							"com.garnemex.powerdogtaskmanager.blacklist_pkgs",
							mainApp.pkgs_bl);
					msg.arg1 = 55;
				} else if (optionStr.equalsIgnoreCase(WL_REM)) {
					mainApp.pkgs_wl.remove(ai.pkgName);
					MiscUtils.SavePrefrenceList(ct,
							"com.garnemex.powerdogtaskmanager.whitelist_pkgs",
							mainApp.pkgs_wl);
					msg.arg1 = 55;
				} else if (optionStr.equalsIgnoreCase(KILL)) {
					msg.arg1 = 0;
					msg.obj = ai.pkgName;
				} else if (optionStr.equalsIgnoreCase(FSTOP)) {
					msg.arg1 = 1;
					msg.obj = ai.pkgName;
				} else if (optionStr.equalsIgnoreCase(LAUNCH)) {
					msg.arg1 = 2;
					msg.obj = ai.pkgName;
				} else if (optionStr.equalsIgnoreCase(UNINS)) {
					msg.arg1 = 3;
					msg.obj = ai.pkgName;
				} else if (optionStr.equalsIgnoreCase(CLEAR)) {
					msg.arg1 = 4;
					msg.obj = ai.pkgName;
				}

			} catch (Exception e) {
				// A failure such as a non-string tag is printed, and the message still dispatches
				// with whatever fields were set so far.
				e.printStackTrace();
			}
		}
		// dispatchMessage runs the handler on the calling thread at once instead of queueing it.
		h.dispatchMessage(msg);
	}
}
