/*
 * Runs the note panel of a course player: it inflates a layout with a note list, an editor, a save
 * button and a collapse button, and connects them to a remote note service and the local
 * NoteStore. refreshNotes downloads notes when online and writes them with NoteStore.saveAll;
 * hasLocalNotes then rereads the store and refills the shared notes list, which showNoteList hands
 * to a new adapter. Saving and deleting both go through selectedNote: saveNote or selectNote sets
 * it, and uploadNote or deleteNote read it back with getNote(-1) to build a signed form request.
 * The PositionListener receives seek targets in milliseconds, or -1 when the panel is collapsed.
 */
package com.obdera.medfy.phone.course.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.FormStringRequest;
import com.obdera.analysis.AnalysisAgent;
import com.obdera.classroom.cdelplayer.paper.Timelist;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.entity.NoteItem;
import com.obdera.medfy.phone.course.adapter.NoteListAdapter;
import com.obdera.medfy.phone.course.player.db.NoteStore;
import com.obdera.medfy.phone.course.player.listener.PositionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotePanel {
	
	private View rootView;

	private ListView noteListView;
	private EditText noteEditText;
	private Button saveButton;
	private ViewGroup noteLayout;

	private TextView actionButton;
	/**
	 * Node id the note is written against; saveNote sets it from the playback time or onEditClick
	 * sets it from an existing note, and a successful upload clears it.
	 */
	private String timePoint;
	private NoteListAdapter noteAdapter;
	private Context context;
	/**
	 * 0 makes saveNote use the "videoplay_" analytics prefix; any other value uses "audioplay_".
	 */
	private int mediaType;
	private String cwareId;
	private String videoId;
	/**
	 * Replaced by every hasLocalNotes call and by the fetch error path; adapter positions index
	 * into whatever list is current.
	 */
	private List<NoteItem> notes;
	/**
	 * Target of upload and delete; getNote falls back to it for out-of-range positions such as -1.
	 */
	private NoteItem selectedNote;
	/**
	 * Playback time in milliseconds, given once at construction; saveNote divides it by 1000
	 * before the timelist lookup.
	 */
	private int playPosition;
	private String subjectId;
	/**
	 * refreshNotes does nothing while this is true.
	 */
	private boolean editing;
	private Timelist timelist;

	private PositionListener playerListener;
	private String logTag = "NoteUI";

	/**
	 * True after onEditClick, so saveNote keeps the edited note's timePoint and text instead of
	 * merging with a note at the current playback node; a successful upload resets it.
	 */
	private boolean editingExisting = false;

	/**
	 * Trimmed editor text, possibly prefixed with an existing note's content; uploadNote sends it
	 * directly when editingExisting is true.
	 */
	private String noteText = "";

	/**
	 * Views are inflated and listeners bound here, so getRootView works right after construction,
	 * but no notes load until refreshNotes is called.
	 */
	public NotePanel(Context context, int mediaType, String cwareId, String videoId, int playPosition, String subjectId) {
		this.context = context;
		this.mediaType = mediaType;
		this.cwareId = cwareId;
		this.videoId = videoId;
		timelist = Timelist.getInstance(context);
		this.playPosition = playPosition;
		this.subjectId = subjectId;
		notes = new ArrayList<NoteItem>();
		initViews();
		bindListeners();
	}

	public void setPlayerListener(PositionListener playerListener) {
		this.playerListener = playerListener;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * show uses VISIBLE, hide uses INVISIBLE and keeps the layout space, while the collapse button
	 * uses GONE and frees it.
	 */
	public void show() {
		noteLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		noteLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Inflated with a null parent, so the caller must attach getRootView to its own container.
	 */
	private void initViews() {
		LayoutInflater service = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = service.inflate(R.layout.note_layout, null);
		noteListView = (ListView) rootView.findViewById(R.id.noteListView);
		noteEditText = (EditText) rootView.findViewById(R.id.noteContent);
		saveButton = (Button) rootView.findViewById(R.id.saveNote);
		TextView titleBar = (TextView) rootView
				.findViewById(R.id.titlebarTextView);
		titleBar.setText("全部笔记");
		actionButton = (TextView) rootView.findViewById(R.id.actionButton);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("收起");
		noteLayout = (LinearLayout) rootView.findViewById(R.id.notelayout);
	}

	private void bindListeners() {
		noteEditText.addTextChangedListener(noteTextWatcher);
		saveButton.setOnClickListener(saveClickListener);
		actionButton.setOnClickListener(collapseClickListener);
		noteEditText.addTextChangedListener(noteTextWatcher);
	}



	/**
	 * Offline, it falls back to notes already in the local store and shows a toast only when that
	 * store has none for this courseware, video and user.
	 */
	public void refreshNotes() {
		if (!isEditing()) {
			if (NetworkUtils.isConnected(this.context)) {
				fetchNotesFromServer();
			} else {
				if (hasLocalNotes()) {
					showNoteList();
				} else {
					ToastUtils.showCenteredShort(this.context, "请连接网络");
				}
			}
		}
	}

	/**
	 * Signs a GET request for this user's notes on the current courseware and video; pkey covers
	 * userId, cwareId, videoId, platform source, time, version, the configured key tail and the
	 * token, concatenated in that order, while ltime and nodeID are sent unsigned.
	 */
	private void fetchNotesFromServer() {
		Properties properties = ConfigManager.getInstance().getProperties();
		Map<String, String> params = new HashMap<String, String>();
		String userId = PageExtra.getUid();
		String time = DateUtils.format(new Date());
		String ltime = MedfyPreferences.getInstance().getLongTime();
		String version = DeviceUtils.getVersionName(this.context);
		String baseUrl = properties.getProperty("courseapi");
		// Fixed source value, used both in the signed string and as a parameter so the two match.
		String platformSourceID = "1";
		String keyTail = properties.getProperty("PERSONAL_KEY3");
		String key = MedfyPreferences.getInstance().getToken();
		String urlTail = userId + cwareId + videoId + platformSourceID + time
				+ version + keyTail + key;
		String pkey = SignUtils.sign(urlTail);
		params.put("pkey", pkey);
		params.put("userID", userId);
		params.put("nodeID", "");
		params.put("cwareID", cwareId);
		params.put("videoID", videoId);
		params.put("ltime", ltime);
		params.put("platformSource", platformSourceID);
		params.put("version", version);
		params.put("time", time);
		String url = StringUtils.buildUrl(baseUrl
				+ "/mapi/versionm/aspware/getViewNodeContent", params);
		StringRequest request = new StringRequest(url,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						handleResponse((String)response);
					}

					/**
					 * 处理回调
					 */
					public void handleResponse(String response) {
						Log.v(logTag, response);
						// Only a code of "1" counts as success; empty bodies, a missing code or
						// other codes leave the stored notes and the list untouched, and parse
						// errors are only printed.
						if (!TextUtils.isEmpty(response)) {
							JSONObject result;
							try {
								result = new JSONObject(response);
								if (result.has("code")) {
									String code = result.getString("code");
									if ("1".equals(code)) {
										// If the key is absent, optJSONArray yields null, the
										// loop's length call throws, and the catch below swallows
										// it, so nothing is saved.
										JSONArray noteArray = result
												.optJSONArray("cwareVideoList");
										List<NoteItem> newList = new ArrayList<NoteItem>();
										for (int i = 0; i < noteArray.length(); i++) {
											JSONObject item = (JSONObject) noteArray
													.get(i);
											NoteItem note = new NoteItem();
											note.setCwareId(item.optString("cwareid"));
											note.setUserId(item.optString("userid"));
											// Trimmed because node ids are matched with equals in
											// findNoteByNodeId and looked up in timelist for
											// seeking.
											note.setNodeId(item
													.optString("nodeid")
													.toString().trim());
											note.setNodeTitle(item.optString("nodetitle"));
											note.setNodeContent(item.optString("nodecontent"));
											String vId = item
													.optString("videoid");
											// three-digit video ids get a leading zero
											if (vId != null && !"".equals(vId)
													&& vId.length() == 3) {
												vId = "0" + vId;
											}
											// With the padding above, "123" becomes "0123", while
											// "12" or "1234" pass through unchanged.
											note.setVideoId(vId);
											newList.add(note);
										}
										// The list shown is reread from the store filtered by
										// courseware, video and user, not taken from newList
										// directly.
										NoteStore.saveAll(newList);
										if (hasLocalNotes()) {
											showNoteList();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(logTag, error.toString());
						// On network failure, it falls back to the local store and shows the
						// load-failure toast only if that is empty.
						notes = NoteStore.queryNotes(cwareId, videoId,
								PageExtra.getUid());
						if (notes == null || notes.size() <= 0) {
							ToastUtils.showCenteredLong(context.getApplicationContext(),
									R.string.player_load_note_fault);
						} else {
							showNoteList();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	private View.OnClickListener collapseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// GONE removes the panel from layout; the listener then gets -1, a value
			// onSeeCourseClick never sends because it forwards only positions of 0 or more.
			noteLayout.setVisibility(View.GONE);
			if (NotePanel.this.playerListener != null) {
				playerListener.onPosition(-1);
			}
		}
	};

	private TextWatcher noteTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Switches the save button between its two labels depending on whether the editor
			// holds any text.
			if (s == null || s.length() == 0) {
				NotePanel.this.saveButton.setText("记笔记");
			} else {
				NotePanel.this.saveButton.setText("保 存");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before saving so toasts and the refreshed list are not
			// covered.
			InputMethodManager imm = (InputMethodManager) NotePanel.this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(noteLayout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			saveNote();
		}
	};

	private void saveNote() {
		// Empty or whitespace-only input shows a prompt and stops before any network check.
		noteText = noteEditText.getText().toString().trim();
		if (!StringUtils.isNotEmpty(noteText)
				|| noteText.replace(" ", "").replace("\n", "").length() <= 0) {
			ToastUtils.showCenteredLong(this.context,
					R.string.player_please_input_note);
			return;
		}
		if (NetworkUtils.isConnected(this.context)) {
			if (!editingExisting) {
				// Maps playback time to a node, e.g. 95400 ms gives second 95, which timelist
				// turns into a node id; if a note already exists at that node, the new text is
				// appended after six spaces, so "A" plus "B" becomes "A      B".
				timePoint = timelist.getNodeId(playPosition / 1000);
				NoteItem existNode = findNoteByNodeId(timePoint);
				if (existNode != null) {
					noteText = existNode.getNodeContent() + "      " + noteText;
				}
			}
			// Built in both modes; in edit mode timePoint comes from onEditClick, and
			// setSelectedNote makes this item what uploadNote reads through getNote(-1).
			NoteItem selectNote = new NoteItem(cwareId, videoId, timePoint,
					"笔记", noteText, subjectId);
			setSelectedNote(selectNote);
			uploadNote();
			// Analytics are recorded as soon as the upload is queued, whatever the server later
			// answers.
			String action = mediaType == 0 ? "videoplay_" : "audioplay_";
			String requestUrl = action
					+ "/mapi/versionm/aspware/insertViewNodeContent";

			AnalysisAgent.recordNote(PageExtra.getUid(), cwareId, videoId, playPosition
					+ "", noteText, timePoint, requestUrl);
		} else {
			ToastUtils.showCenteredLong(this.context,
					R.string.global_no_internet);
		}
	}

	private void uploadNote() {
		// Connectivity is checked again here because this method does its own network call and
		// shows its own toast.
		if (NetworkUtils.isConnected(this.context)) {
			Properties properties = ConfigManager.getInstance().getProperties();
			String baseurl = properties.getProperty("courseapi");
			String url = baseurl + "/mapi/versionm/aspware/insertViewNodeContent";
			FormStringRequest request = new FormStringRequest(url, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					handleResponse((String)response);
				}

				/**
				 * 处理回调
				 */
				public void handleResponse(String response) {
					Log.v(logTag, response);
					if (!TextUtils.isEmpty(response)) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							if (result.has("code")) {
								String code = result.getString("code");
								if ("1".equals(code)) {
									// On success, it clears the editor state so the next save
									// creates a note at the current playback node, then stores
									// selectedNote locally and reloads the list from the store.
									ToastUtils.showCenteredLong(
											context,
											R.string.player_upload_note_success);
									noteEditText.setText("");
									timePoint = null;
									editingExisting = false;
									noteText = "";
									NoteStore.save(getNote(-1));
									if (hasLocalNotes()) {
										showNoteList();
									}
								} else {
									ToastUtils.showCenteredLong(context,
											R.string.player_upload_note_fault);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.v(logTag, error.toString());
					ToastUtils.showCenteredLong(context,
							R.string.player_upload_note_fault);
				}
			});
			try {
				// Parameters go into the map returned by getParams after the request object is
				// created, and before it is queued.
				Map<String, String> params = request.getParams();
				NoteItem note = getNote(-1);
				String userId = note.getUserId();
				String nodeId = note.getNodeId();
				String cwareId = note.getCwareId();
				String videoId = note.getVideoId();
				String nodeTitle = note.getNodeTitle();
				String nodeContent = "";
				// A new note sends the content held by selectedNote, while an edit sends noteText
				// as it now stands.
				if (!editingExisting) {
					nodeContent = note.getNodeContent();
				} else {
					nodeContent = noteText;
				}
				String ltime = MedfyPreferences.getInstance().getLongTime();
				String version = DeviceUtils.getVersionName(this.context);
				String platformSourceID = "1";
				String time = DateUtils.format(new Date());
				String keyTail = properties.getProperty("PERSONAL_KEY3");
				String key = MedfyPreferences.getInstance().getToken();
				// The signed string runs userId, cwareId, formatted videoId, nodeId, title,
				// content, platform source, time, version, key tail and token; ltime is sent but
				// not signed.
				String urlTail = userId + cwareId + StringUtils.formatVideoId(videoId) + nodeId
						+ nodeTitle + nodeContent + platformSourceID + time
						+ version + keyTail + key;
				String pkey = SignUtils.sign(urlTail);
				params.put("userID", userId);
				params.put("nodeID", nodeId);
				params.put("cwareID", cwareId);
				// The sent videoId is formatted the same way as the one the signature above used.
				videoId = StringUtils.formatVideoId(videoId);
				params.put("videoID", videoId);
				params.put("nodeTitle", nodeTitle);
				params.put("nodeContent", nodeContent);
				params.put("ltime", ltime);
				params.put("platformSource", platformSourceID);
				params.put("version", version);
				params.put("time", time);
				params.put("pkey", pkey);
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			// Queued with logTag as the request tag, unlike the untagged fetch request.
			BaseApplication.getInstance().addToRequestQueue(request, logTag);
		} else {
			ToastUtils.showCenteredLong(this.context,
					R.string.global_no_internet);
		}
	}

	private boolean hasLocalNotes() {
		// Besides answering, this replaces the notes field with the store's current rows, which
		// showNoteList and the position lookups then use.
		String userId = PageExtra.getUid();
		notes = NoteStore.queryNotes(cwareId, videoId, userId);
		if (notes == null || notes.size() <= 0) {
			return false;
		}
		return true;
	}

	private NoteListAdapter.NoteActionListener noteActionListener = new NoteListAdapter.NoteActionListener() {

		@Override
		public void onSeeCourseClick(int position, View view) {
			try {
				NoteItem clickedNote = getNote(position);
				if (clickedNote != null) {
					String timePoint = clickedNote.getNodeId();
					// Converts the note's node back to a seek time, e.g. a node at 95 seconds
					// gives 95000 ms; only non-negative results with a non-null node reach the
					// listener, and any exception is printed and ignored.
					int pos = timelist.getSeconds(timePoint) * 1000;
					if (timePoint != null && pos >= 0) {
						if (playerListener != null) {
							playerListener.onPosition(pos);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDeleteClick(int position, View view) {
			// Sets selectedNote so that, once the dialog is confirmed, deleteNote reads it through
			// getNote(-1).
			selectNote(position);
			confirmDelete("是否要删除该笔记？");
		}

		@Override
		public void onEditClick(int position, View view) {
			// Loads the note into the editor with the caret at the end and marks edit mode, so the
			// next save targets this note's node and not the current playback node.
			NoteItem editedNote = getNote(position);
			if (editedNote != null) {
				String nodeContent = editedNote.getNodeContent();
				String nodeId = editedNote.getNodeId();
				noteEditText.setText(nodeContent);
				noteEditText.setSelection(noteEditText.getText().length());
				timePoint = nodeId;
				editingExisting = true;
			}

		}

		@Override
		public void onNoteTextClick(int position, View view) {
			// Toggles the row's operation area: if it is already visible the selection is cleared
			// with -1, otherwise this row is selected, and notifyDataSetChanged redraws the rows.
			View parent = (View) view.getParent();
			View operationView = parent.findViewById(R.id.delete_see_course);
			if (operationView.getVisibility() == View.VISIBLE) {
				noteAdapter.setSelectedPosition(-1);
			} else {
				noteAdapter.setSelectedPosition(position);
			}
			noteAdapter.notifyDataSetChanged();
		}
	};

	private void showNoteList() {
		// A new adapter is built over the current notes each time, so the action listener has to
		// be attached again.
		noteAdapter = new NoteListAdapter(context, notes);
		noteListView.setAdapter(noteAdapter);
		noteAdapter.setNoteActionListener(noteActionListener);
	}

	private void confirmDelete(String message) {
		// Both buttons share one listener, but only the positive button acts, and only when a
		// network connection exists.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (!NetworkUtils.isConnected(context)) {
						ToastUtils.showShort(context,
								R.string.please_online_login);
					} else {
						deleteNote();
					}
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage(message).setTitle("提示")
				.setPositiveButton("删除", dialogClickListener)
				.setNegativeButton("取消", dialogClickListener).create().show();
	}

	private void deleteNote() {
		Properties properties = ConfigManager.getInstance().getProperties();
		String baseurl = properties.getProperty("courseapi");
		// The signed string here uses the unformatted videoId, in the order userId, cwareId,
		// videoId, nodeId, platform source, time, version, key tail and token.
		String url = baseurl + "/mapi/versionm/aspware/deleteViewNodeContent";
		FormStringRequest request = new FormStringRequest(url,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						handleResponse((String)response);
					}

					/**
					 * 处理回调
					 */
					public void handleResponse(String response) {
						Log.v(logTag, response);
						if (!TextUtils.isEmpty(response)) {
							JSONObject result;
							try {
								result = new JSONObject(response);
								if (result.has("code")) {
									String code = result.getString("code");
									if ("1".equals(code)) {
										// On success, it removes selectedNote from the store,
										// reloads notes through hasLocalNotes, and rebuilds the
										// list even when it is now empty.
										NoteStore.delete(getNote(-1));
										hasLocalNotes();
										showNoteList();
										ToastUtils
												.showCenteredLong(
														context,
														R.string.player_delete_note_success);
									} else {
										ToastUtils.showCenteredLong(context,
												R.string.player_delete_note_fault);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger2.log(logTag, error.toString());
						ToastUtils.showCenteredLong(context,
								R.string.player_delete_note_fault);
					}
				});
		try {
			Map<String, String> params = request.getParams();
			NoteItem note = getNote(-1);
			String time = DateUtils.format(new Date());
			String userId = PageExtra.getUid();
			String nodeId = note.getNodeId();
			String cwareId = note.getCwareId();
			String videoId = note.getVideoId();
			String ltime = MedfyPreferences.getInstance().getLongTime();
			String version = DeviceUtils.getVersionName(this.context);
			String platformSourceID = "1";
			String keyTail = properties.getProperty("PERSONAL_KEY3");
			String key = MedfyPreferences.getInstance().getToken();
			String urlTail = userId + cwareId + videoId + nodeId
					+ platformSourceID + time + version + keyTail + key;
			String pkey = SignUtils.sign(urlTail);
			params.put("pkey", pkey);
			params.put("userID", userId);
			params.put("nodeID", nodeId);
			params.put("cwareID", cwareId);
			params.put("videoID", videoId);
			params.put("ltime", ltime);
			params.put("platformSource", platformSourceID);
			params.put("version", version);
			params.put("time", time);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().addToRequestQueue(request, logTag);
	}

	public void selectNote(int position) {
		// Out-of-range positions leave selectedNote unchanged.
		if (position > -1 && position < notes.size()) {
			selectedNote = notes.get(position);
		}
	}

	public void setSelectedNote(NoteItem selectedNote) {
		this.selectedNote = selectedNote;
	}

	/**
	 * With three notes, getNote(2) returns the third note, while getNote(-1) or getNote(3) returns
	 * selectedNote, which may be null.
	 */
	public NoteItem getNote(int position) {
		NoteItem noteToReturn = null;
		if (position > -1 && position < notes.size()) {
			noteToReturn = notes.get(position);
		} else {
			noteToReturn = selectedNote;
		}
		return noteToReturn;
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Returns the first note whose node id equals nodeId, or null when notes or nodeId is null or
	 * nothing matches.
	 */
	public NoteItem findNoteByNodeId(String nodeId) {
		if (notes != null && nodeId != null) {
			for (NoteItem item : notes) {
				if (item.getNodeId().equals(nodeId)) {
					return item;
				}
			}
		}
		return null;
	}

}
