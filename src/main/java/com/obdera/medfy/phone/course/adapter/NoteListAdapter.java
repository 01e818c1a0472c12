/*
 * Lists NoteItem entries, each row showing the note text with four tap targets (text, edit,
 * delete, see course) that report the row's position to a NoteActionListener. Only the row at the
 * position given to setSelectedPosition shows the delete and see-course panel; every other row
 * hides it. The click handlers call the listener without a null check, so it has to be set before
 * any tap.
 */
package com.obdera.medfy.phone.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.entity.NoteItem;

import java.util.List;

public class NoteListAdapter extends BaseAdapter {
	private List<NoteItem> notes;
	private LayoutInflater inflater;
	/**
	 * -1 means no row shows the panel, since no row has a negative position.
	 */
	private int selectedPosition = -1;

	public NoteListAdapter(Context context, List<NoteItem> notes) {
		this.notes = notes;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty here, though the other lookups below call size on it
		// directly.
		return this.notes == null ? 0 : this.notes.size();
	}

	public Object getItem(int position) {
		return getNoteAt(position);
	}

	/**
	 * Positions at or past the end give null instead of throwing.
	 */
	public NoteItem getNoteAt(int position) {
		return position < this.notes.size() ? this.notes.get(position) : null;
	}

	public long getItemId(int position) {
		return position < this.notes.size() ? position : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		NoteViewHolder holder = null;
		// The note is read before the row view is prepared, so the position must be in range.
		NoteItem note = this.notes.get(position);
		if (convertView == null) {
			holder = new NoteViewHolder();
			convertView = this.inflater.inflate(R.layout.player_note_item, null);
			holder.noteTextView = ((TextView) convertView.findViewById(R.id.noteText));
			convertView.setTag(holder);
		}

		// The holder is taken from the tag for both new and recycled views, so it is set only when
		// the tag is a NoteViewHolder.
		if (convertView.getTag() instanceof NoteViewHolder) {
			holder = (NoteViewHolder) convertView.getTag();
		}

		holder.noteTextView.setText(note.getNodeContent());

		// setSelectedPosition doesn't redraw, so the panel moves only once the caller notifies the
		// list.
		if (position == selectedPosition) {
			convertView.findViewById(R.id.delete_see_course).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.delete_see_course).setVisibility(View.GONE);
		}

		// Each handler is replaced on every bind so it reports this row's position rather than the
		// one the view last showed.
		convertView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionListener.onDeleteClick(position, v);

			}
		});

		convertView.findViewById(R.id.see_course).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionListener.onSeeCourseClick(position, v);

			}
		});

		convertView.findViewById(R.id.edit_note).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionListener.onEditClick(position, v);

			}
		});

		convertView.findViewById(R.id.noteText).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionListener.onNoteTextClick(position, v);

			}
		});

		return convertView;
	}

	public void setNoteActionListener(NoteActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Only stores the position; pass -1 to hide the panel on every row.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	private NoteActionListener actionListener;

	final class NoteViewHolder {

		public TextView noteTextView;
	}

	/**
	 * Every callback receives the row position and the tapped view.
	 */
	public static abstract interface NoteActionListener {
		public abstract void onNoteTextClick(int position, View view);

		public abstract void onDeleteClick(int position, View view);

		public abstract void onSeeCourseClick(int position, View view);

		public abstract void onEditClick(int position, View view);
	}
}
