/*
 * Shows a note's attachments as rows with a file name, a type icon and, when enabled, a delete
 * button. The constructor copies the given list, so removals here do not change the caller's list;
 * the delete handler instead asks the owning ActivityCreateNote to remove the same position.
 * getView binds each row and passes its URI, type and note id to displayattachment. That method
 * sets the name and icon and, for image, audio and video, a tap handler that opens
 * Display_Attachment with an action code.
 */
package com.belnenex.note.plus;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomExpandableListAdapter extends BaseAdapter {
	/**
	 * These action codes are sent to Display_Attachment under ATTACHMENT_VALUE and differ from the
	 * type codes in Constants. For example, an IMAGE (1) row sends ACTION_GAL_IMG (1), but an
	 * AUDIO (2) row sends ACTION_AUDIO (3).
	 */
	static final int ACTION_AUDIO = 3;
	static final int ACTION_CAM_IMG = 2;
	static final int ACTION_FILE = 4;
	static final int ACTION_GAL_IMG = 1;
	static final int ACTION_VIDEO = 9;
	LayoutInflater inflator;
	List<Attachments> listAttachment;
	Context context;
	boolean showDltBtn;
	ActivityCreateNote activityCreateNote ;


	/**
	 * When showDeleteBtn is true, the context must be an ActivityCreateNote because it is cast for
	 * the delete callback. Otherwise the cast is skipped and activityCreateNote stays null.
	 */
	CustomExpandableListAdapter(Context context,List<Attachments> listAttachments,boolean showDeleteBtn)
	{
		this.context=context;
		this.listAttachment = new ArrayList<Attachments>(listAttachments);
		inflator=LayoutInflater.from(context);
		showDltBtn = showDeleteBtn;
		if(showDltBtn) {
			activityCreateNote=(ActivityCreateNote) context;
		}


		Log.d("adapterconstructor", "in constructor  " + showDltBtn);
	}



	@Override
	public int getCount() {
		Log.d("listview", "getCount of listadapter  "+listAttachment.size());

		return listAttachment.size();
	}

	@Override
	public Object getItem(int position) {
		return listAttachment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("listview", "getView: "+position);
		Holder holder=null;
		if(convertView==null)
		{
			convertView = inflator.inflate(R.layout.attachments_expandable_list, null);
				holder=new Holder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.attachment_icon); 
				holder.textView=(TextView)convertView.findViewById(R.id.attachmentText);
				holder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.item_attachment);
				holder.dltBtn = (ImageButton)convertView.findViewById(R.id.dltattachment);
				// The button is made visible only at inflation, and recycled rows keep that state.
				// This holds because showDltBtn never changes for the adapter's lifetime.
				if(showDltBtn )
				{
					holder.dltBtn.setVisibility(View.VISIBLE);
				}
				Log.d("adapterconstructor", "in getView  convertview is null  "+showDltBtn);
				convertView.setTag(holder);
		}
			else
			 {
		holder = (Holder)convertView.getTag(); 
			 }
		String uri =listAttachment.get(position).getAttachment();
		Log.d("adapterconstructor", "in getView  ....  "+showDltBtn);

		Log.d("listview", "uri: "+uri);
		int attachment_type = listAttachment.get(position).getType();
		Log.d ("listview", "list size  in getview before switch attachment type      "+listAttachment.size());
		  
		Log.d("camerapic", "camera pic show notes details attachment type is...before switch...   "+attachment_type);
		// Types other than the four in Constants match no case, so no name, icon or tap handler is
		// set for that row.
		switch (attachment_type) {
		case Constants.IMAGE:
			Log.d("listview", "list size  switch case is image  "); 
			Log.d("camerapic", "camera pic show notes details attachment type is image   ");
			displayattachment(uri,Constants.IMAGE,holder,listAttachment.get(position).getNoteId());
			break;
		case Constants.AUDIO:
		displayattachment(uri,Constants.AUDIO,holder,listAttachment.get(position).getNoteId());
			break;
		case Constants.FILE:
			displayattachment(uri,Constants.FILE,holder,listAttachment.get(position).getNoteId());
			break;
		case Constants.VIDEO:
			displayattachment(uri,Constants.VIDEO,holder,listAttachment.get(position).getNoteId());
			break;
		}
		// position is captured at bind time. notifyDataSetChanged after a removal rebinds the
		// rows, so each handler picks up its shifted index. The local list and the activity are
		// both told to remove the same index so the two stay in step.
		holder.dltBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listAttachment.remove(position);
				activityCreateNote.removeFromList(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * uri and id are final so the click handlers created below can capture them.
	 */
	private void displayattachment(final String uri, int type,Holder holder, final String id) {
		Log.d("listview", "list size  in displayattachment ...  ");
		Log.d("camerapic", "camera pic case in ...displayattachment   "+type);
		
		switch (type) {
		
		case Constants.IMAGE:
			Log.d("Visibility_layout", " visi");
				Log.d("camerapic", "camera pic case image in showNotesDetails...   "+uri);
				// getName keeps only the last path segment, so /sdcard/Pictures/a.jpg shows as
				// a.jpg.
				String file_name = new File(uri).getName();
				holder.textView.setText(file_name);
				holder.imageView.setBackgroundResource(R.drawable.open_image);
				Log.d ("listview", "list size  in displayattachment ... ...image case   "+file_name);
				holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.d ("listview", "list size  in displayattachment ... on click of img   "+uri);
						Log.d("getattachmentaction", "image gal in adapter ...   "+id);
						Intent disp_intent =new Intent(context, Display_Attachment.class);
						disp_intent.putExtra("ATTACHMENT_VALUE", ACTION_GAL_IMG);
						disp_intent.putExtra("URI", uri);
						disp_intent.putExtra("note_id", id);
						context.startActivity(disp_intent);
					}											
					});
			break;

		case Constants.AUDIO:
				holder.textView.setText(new File(uri).getName());
				holder.imageView.setBackgroundResource(R.drawable.play_audio);
				holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent disp_intent =new Intent(context, Display_Attachment.class);
						disp_intent.putExtra("ATTACHMENT_VALUE", ACTION_AUDIO);
						disp_intent.putExtra("URI", uri);
						disp_intent.putExtra("note_id", id);
						context.startActivity(disp_intent);
					}											
					});
			break;

		case Constants.FILE:
					holder.textView.setText(new File(uri).getName());
					holder.imageView.setBackgroundResource(R.drawable.open_file);
					// a recycled row may still carry the click handler of another attachment
					holder.relativeLayout.setOnClickListener(null);
			break;

		case Constants.VIDEO:
					holder.textView.setText(new File(uri).getName());
					holder.imageView.setBackgroundResource(R.drawable.play_video);
					holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent disp_intent =new Intent(context, Display_Attachment.class);
							disp_intent.putExtra("ATTACHMENT_VALUE", ACTION_VIDEO);
							disp_intent.putExtra("URI", uri);
							disp_intent.putExtra("note_id", id);
							context.startActivity(disp_intent);
						}											
						});
			break;
		}
	}

	class Holder{
		TextView textView;
		ImageView imageView;
		RelativeLayout relativeLayout;
		ImageButton dltBtn;
	}
	
	}
