/*
 * Binds a list of Question objects to list rows, and reuses each row's child views through a
 * ViewHolder kept in the row's tag. Each getView call fills in the asker's avatar, name and level,
 * the question text, the answer count and time, a category label, up to three thumbnails and the
 * best reply. Tapping the avatar opens PeopleDetailsActivity for the user id stored on the avatar.
 * Tapping the answer button opens SolverDetailsActivity, but only when a stored login user exists
 * and the question is still unsolved.
 */
package com.calrezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.PeopleDetailsActivity;
import com.calrezo.activity.SolverDetailsActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Question;
import com.calrezo.utils.Tools;
import com.calrezo.utils.widgets.CircularImage;

import java.util.List;

/**
 * 问答列表Adapter
 *
 */
public class SolverListAdapter extends BaseAdapter {
	/**
	 * Data source kept as passed in; getCount reads its size, so it must be non-null before the
	 * list first asks for rows.
	 */
	private List<Question> list = null;
	private Context mContext;

	public SolverListAdapter(Context mContext, List<Question> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Question getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is the position itself, not any id taken from the Question.
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Child lookups and the avatar listener run once per inflated row. Recycled rows take the
		// holder from the tag and only rebind data.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.solver_list_item, null);
			viewHolder.iv_head = (CircularImage) view.findViewById(R.id.iv_head);
			// The listener is shared by every question a recycled row later shows. It reads the
			// user id from the view's tag at click time, which is why each bind resets that tag.
			viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PeopleDetailsActivity.class);
					//利用v.getTag()拿到发问者的Id
					intent.putExtra("friendid", (String) v.getTag());
					mContext.startActivity(intent);
				}
			});
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			viewHolder.tv_answernum = (TextView) view.findViewById(R.id.tv_answernum);
			viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tv_iknow = (TextView) view.findViewById(R.id.tv_iknow);
			viewHolder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
			viewHolder.tv_level = (TextView) view.findViewById(R.id.tv_level);
			viewHolder.tv_best = (TextView) view.findViewById(R.id.tv_best);
			viewHolder.iv_image1 = (ImageView) view.findViewById(R.id.iv_image1);
			viewHolder.iv_image2 = (ImageView) view.findViewById(R.id.iv_image2);
			viewHolder.iv_image3 = (ImageView) view.findViewById(R.id.iv_image3);
			viewHolder.ll_images = (LinearLayout) view.findViewById(R.id.ll_images);
			viewHolder.ll_best = (LinearLayout) view.findViewById(R.id.ll_best);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();

		// Rewritten on every bind so the avatar listener above opens the asker of the question now
		// shown.
		viewHolder.iv_head.setTag(list.get(position).getUserid());
		viewHolder.tv_name.setText(list.get(position).getUser().getUsername());
		viewHolder.tv_content.setText(list.get(position).getContent());
		viewHolder.tv_answernum.setText(list.get(position).getAnswernum() + " Answers");
		viewHolder.tv_time.setText(list.get(position).getCreatetime());

		// Tag ids "-1" through "7" map to fixed labels; the literal is on the left, so a null tag
		// id falls through to "Other". For example, "3" gives "Education" and "9" gives "Other".
		if ("-1".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("ALL");
		} else if ("0".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Culture");
		} else if ("1".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Language");
		} else if ("2".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Shopping");
		} else if ("3".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Education");
		} else if ("4".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Health&Medical");
		} else if ("5".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Transportation");
		} else if ("6".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Entertainment");
		} else if ("7".equals(list.get(position).getTagid())) {
			viewHolder.tv_tag.setText("Food&Drink");
		} else {
			viewHolder.tv_tag.setText("Other");
		}

		// Empty, "NAN" and null levels all show "0". The equals calls on literals are null-safe,
		// so a null level reaches the final null check without throwing.
		if ("".equals(list.get(position).getUser().getLevel()) || "NAN".equals(list.get(position).getUser().getLevel())
				|| list.get(position).getUser().getLevel() == null) {
			viewHolder.tv_level.setText("0");
		} else
			viewHolder.tv_level.setText(list.get(position).getUser().getLevel());

		// "0"-未解决 "1"-已解决
		final String status = list.get(position).getStatus();

		// Only status "0" (unsolved) gets the active background. Any other value, including null,
		// gets the inactive look.
		if ("0".equals(status)) {
			viewHolder.tv_iknow.setBackgroundResource(R.drawable.btn_selector);
			viewHolder.tv_iknow.setClickable(true);
		} else {
			viewHolder.tv_iknow.setBackgroundResource(R.drawable.btn_bg_sel);
			viewHolder.tv_iknow.setClickable(false);
		}

		// A new listener is set on each bind so it captures this row's position. The status is
		// read again at click time, so a question solved after binding shows the toast instead of
		// opening the answer screen.
		viewHolder.tv_iknow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// getLoginUser returns the first stored User row or null. With no stored user,
				// goToLogin shows the login prompt.
				if (MyAppliction.getLoginUser() != null) {
					String status = list.get(position).getStatus();
					if ("0".equals(status)) {
						Intent intent = new Intent(mContext, SolverDetailsActivity.class);
						intent.putExtra("questid", list.get(position).getQuestid());
						intent.putExtra("toid", "");
						intent.putExtra("replytype", "0");// 0 I want to answer(无toid) 1
															// reply to XX（XX的userid）
						intent.putExtra("isReply", true);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "The problem has been the best answer", Toast.LENGTH_SHORT).show();
					}
				} else {
					MyAppliction.goToLogin(mContext);
				}
			}
		});
		// The avatar comes from the asker's small photo.
		Tools.setImageForView(mContext, list.get(position).getUser().getSmphoto(), viewHolder.iv_head);
		// Thumbnail URLs are URL.HTTP_HEAD plus each stored path, and at most the first three are
		// shown. With two pictures, image1 and image2 load and image3 is cleared.
		if (list.get(position).getSmpics().size() > 0) {
			viewHolder.ll_images.setVisibility(View.VISIBLE);
			MyAppliction.mFinalBitmap.display(viewHolder.iv_image1, URL.HTTP_HEAD + list.get(position).getSmpics().get(0));

			if (list.get(position).getSmpics().size() > 1) {
				MyAppliction.mFinalBitmap.display(viewHolder.iv_image2, URL.HTTP_HEAD + list.get(position).getSmpics().get(1));
				if (list.get(position).getSmpics().size() > 2) {
					MyAppliction.mFinalBitmap.display(viewHolder.iv_image3, URL.HTTP_HEAD + list.get(position).getSmpics().get(2));
				} else {
					// Clearing the unused slots stops a recycled row from showing the previous
					// question's pictures.
					viewHolder.iv_image3.setBackground(null);
					viewHolder.iv_image3.setImageBitmap(null);
				}
			} else {
				viewHolder.iv_image2.setBackground(null);
				viewHolder.iv_image3.setBackground(null);
				viewHolder.iv_image2.setImageBitmap(null);
				viewHolder.iv_image3.setImageBitmap(null);
			}
		} else {
			// With no pictures the whole strip is hidden, so the three views' old contents are not
			// visible.
			viewHolder.ll_images.setVisibility(View.GONE);
		}

		// The best-reply area shows only for a non-null, non-empty reply and is hidden otherwise.
		if (list.get(position).getBestReply() != null && !"".equals(list.get(position).getBestReply())) {
			viewHolder.ll_best.setVisibility(View.VISIBLE);
			viewHolder.tv_best.setText(list.get(position).getBestReply());
		} else {
			viewHolder.ll_best.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Holds the child views found once when a row is inflated, so rebinding skips findViewById.
	 */
	private class ViewHolder {
		private CircularImage iv_head;
		private TextView tv_level;
		private LinearLayout ll_best;
		private TextView tv_name;
		private TextView tv_content;
		private TextView tv_best;
		private TextView tv_answernum;
		private TextView tv_time;
		private TextView tv_iknow;
		private TextView tv_tag;
		private ImageView iv_image1;
		private ImageView iv_image2;
		private ImageView iv_image3;
		private LinearLayout ll_images;
	}
}
