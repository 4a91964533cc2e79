package com.selratix.weijian.ui.relation.family;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selratix.weijian.R;
import com.selratix.weijian.TestSupport;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.ui.me.Steps;
import com.selratix.weijian.ui.relation.device.DeviceSteps;
import com.selratix.weijian.ui.relation.device.DevicesItemSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Job: family numbers. The admin adds two numbers (an empty form refused first), deletes the one
 * that never joined and, once it has joined, its binding, and hands the admin role to the other.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	private static final String A = "13800180001", B = "13800180002", C = "13800180003";

	/** The row of this number, or null while the list lacks it. */
	private static View row(FamilyActivity family, String sim) {
		ListView lv = (ListView) family.findViewById(R.id.lv_family);
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv);
			if (v.getTag() instanceof FamilyActivity.FamilyViewHolder
					&& sim.equals(((FamilyActivity.FamilyViewHolder) v.getTag()).family.getSim()))
				return v;
		}
		return null;
	}

	/** Taps the number's row and confirms both dialogs (the row's action, then its confirmation). */
	private static void act(FamilyActivity family, String sim) {
		TestSupport.waitFor(() -> row(family, sim) != null);
		row(family, sim).performClick();
		Steps.idle();
		DeviceSteps.ok();
		DeviceSteps.ok();
	}

	private static void add(FamilyActivity family, String sim, String name, int answer) {
		family.findViewById(R.id.tv_preview).performClick();
		FamilyAddActivity add = Steps.started(FamilyAddActivity.class);
		((EditText) add.findViewById(R.id.et_sim)).setText(sim);
		((EditText) add.findViewById(R.id.et_tag)).setText(name);
		Steps.click(add.getWindow().getDecorView(), "添加");
		Steps.toast(add.getString(answer));
	}

	private static List<Map<String, String>> sims(String id) {
		DeviceController dc = DeviceController.getInstance(Steps.app());
		return TestSupport.<List<Map<String, String>>>await(cb -> dc.simList(id, cb)).data;
	}

	/** Relation tab, friends, the device, its settings, family numbers. */
	private static FamilyActivity family(String id) {
		DeviceSteps.openDevicePage(id).findViewById(R.id.iv_preview).performClick();
		DevicesItemSettingActivity settings = Steps.started(DevicesItemSettingActivity.class);
		Steps.click(settings.getWindow().getDecorView(), "家庭成员");
		return Steps.started(FamilyActivity.class);
	}

	@Test
	public void adminAddsDeletesAndHandsOver() throws Exception {
		Steps.login(B);
		Steps.login(C);
		Steps.login(A);
		String id = DeviceSteps.bindAsAdmin("W180", A);
		FamilyActivity family = family(id);

		add(family, "", "", R.string.input_the_valid_phone_name);
		add(family, B, "爸爸", R.string.add_success);
		add(family, C, "妈妈", R.string.add_success);
		TestSupport.waitFor(() -> sims(id).size() == 3);

		act(family, C);
		TestSupport.waitFor(() -> sims(id).size() == 2);

		add(family, C, "妈妈", R.string.add_success);
		DeviceSteps.loginAgain(C);
		DeviceSteps.join("W180");
		DeviceSteps.loginAgain(B);
		DeviceSteps.join("W180");
		DeviceSteps.loginAgain(A);
		FamilyActivity joined = family(id);
		TestSupport.waitFor(() -> row(joined, C) != null);
		row(joined, C).performClick();
		Steps.idle();
		DeviceSteps.press(DialogInterface.BUTTON_NEUTRAL);
		DeviceSteps.ok();
		TestSupport.waitFor(() -> sims(id).size() == 2);

		// B opens the device's settings as a member, then becomes its admin
		DeviceSteps.loginAgain(B);
		DeviceSteps.openDevicePage(id).findViewById(R.id.iv_preview).performClick();
		DevicesItemSettingActivity asMember = Steps.started(DevicesItemSettingActivity.class);
		DeviceSteps.loginAgain(A);
		act(family(id), B);
		TestSupport.waitFor(() -> {
			for (Map<String, String> m : sims(id))
				if (B.equals(m.get("SIM")))
					return "1".equals(m.get("T"));
			return false;
		});
		DeviceSteps.loginAgain(B);
		DeviceSteps.reloadFriends();
		Steps.idle();
		assertTrue(asMember.findViewById(R.id.tv_title).hasOnClickListeners());
	}
}
