package backend;

import java.util.Map;

/** Test code only: marks a subject bought for a user in the stand-in's store, as a paid order would. */
public final class Purchases {

	private Purchases() {
	}

	public static void buy(String uid, String subjectId) {
		Backend.store.put("bought", uid + "|" + subjectId, Map.of("uid", uid, "eduSubjectID", subjectId));
	}
}
