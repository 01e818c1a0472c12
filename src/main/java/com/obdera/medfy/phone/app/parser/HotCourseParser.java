/*
 * Flattens the hot-course response into one list for an expandable view. Each course becomes a
 * GroupItem directly followed by its ChildItem courseware entries. Children within a course and
 * the courses themselves are sorted by their natural ordering before flattening.
 */
package com.obdera.medfy.phone.app.parser;

import com.obdera.medfy.phone.app.entity.ChildItem;
import com.obdera.medfy.phone.app.entity.GroupItem;
import com.obdera.medfy.phone.app.entity.ExpandableItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotCourseParser {

	public static List<ExpandableItem> parseHotCourses(String raw) {
		GroupItem g = null;
		// Raw type so groups and children can share one list, returned as List<ExpandableItem>.
		List list = null;
		try {
			JSONObject jsonObject = new JSONObject(raw);
			if (jsonObject != null) {
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				if ("1".equals(code)) {
					JSONArray cArray = jsonObject.optJSONArray("hotCourseList");
					List<GroupItem> groups = null;
					List<ChildItem> courses = null;
					if (null != cArray) {
						groups = new ArrayList<GroupItem>();
						JSONObject json = null;
						for (int i = 0; i < cArray.length(); i++) {
							json = cArray.optJSONObject(i);
							g = new GroupItem(1000);
							// courseID is stored as the name and courseName as the title.
							g.setName(json.optString("courseID"));
							g.setTitle(json.optString("courseName"));
							g.setRank(json.optInt("order"));
							JSONArray cwareArray = json.optJSONArray("cwareList");
							if (null != cwareArray) {
								// Each course gets its own child list; a course with no
								// "cwareList" keeps no children.
								courses = new ArrayList<ChildItem>();
								JSONObject jo = null;
								for (int j = 0; j < cwareArray.length(); j++) {
									jo = cwareArray.optJSONObject(j);
									ChildItem item = new ChildItem(1001);
									item.setRank(jo.optInt("order"));
									item.setCode(jo.optString("cwareID"));
									item.setDetail(jo.optString("cwareName"));
									// The image goes into name, the courseware name into detail,
									// the teacher into note.
									item.setName(jo.optString("cwImg"));
									item.setNote(jo.optString("teacher"));
									courses.add(item);
								}
								Collections.sort(courses);
								g.setChildren(courses);
							}
							groups.add(g);
						}
						// Example: groups A (children a1, a2) and B (none) flatten to [A, a1, a2,
						// B].
						if (null != groups && groups.size() > 0) {
							Collections.sort(groups);
							list = new ArrayList();
							for (int i = 0; i < groups.size(); i++) {
								g = groups.get(i);
								list.add(g);
								if (null != g && null != g.getChildren() && g.getChildren().size() > 0) {
									for (int j = 0; j < g.getChildren().size(); j++) {
										list.add(g.getChildren().get(j));
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
