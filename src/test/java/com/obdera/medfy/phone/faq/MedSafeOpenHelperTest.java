package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.medfy.phone.health.entity.WeightPlan;
import com.obdera.medfy.phone.health.service.HealthDBService;

/** The app-wide database's seeding, as the health screens read it. */
@RunWith(RobolectricTestRunner.class)
public class MedSafeOpenHelperTest {

	@Test
	public void seedsOneWeightPlanPerPeriodDayFromTheShippedFile() {
		HealthDBService health = new HealthDBService(RuntimeEnvironment.getApplication());
		// weight_plan.txt: period 1, days 1-5, then day 6 alone.
		WeightPlan plan = health.getWeightPlan(1, 3);
		assertEquals("主食减量，多吃高纤维蔬菜和优质蛋白，晚餐七分饱。", plan.getDiets());
		assertEquals("三餐规律，多吃水果和坚果，少吃甜食。", health.getWeightPlan(1, 6).getDiets());
		assertNull(health.getWeightPlan(9, 1));
	}
}
