/*
 * Switches a full-size container between six mutually exclusive states: no network, loading,
 * empty, message, not found and caller-supplied content. initView inflates one combined layout,
 * caches each state panel, hides all of them and attaches the result as the only child. Each show
 * method makes this view visible, shows exactly one panel, hides the other five and runs the frame
 * animation only in the loading state. Taps on the no-network, empty and message panels go through
 * onClick to the IClickListener given to setIClickListener; the not-found panel and the content
 * get no click handling here.
 */
package com.elsavia.hedantou.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavel.hedantou.R;

/**
 * 用于显示列表 正在加载 加载无数据 加载出错(点击重试) 加载失败(具体错误信息) 加载成功(显示内容)
 * 
 */

public class LoadingView extends LinearLayout implements View.OnClickListener {

	/**
	 * Panel references are set once during construction and never reassigned, so every show method
	 * relies on all six init steps having run.
	 */
	private View mNoNetworkLayout;
	private View mLoadLayout;
	private TextView mMessageTextView;
	private View mEmptyLayout;
	private View mMessageLayout;
	private View mNotFoundLayout;
	private TextView mNoFoundTextView;
	private ViewGroup mContentLayout;

	/**
	 * Frame animation taken from the loading image's background; showLoadLayout starts it and
	 * every other show method stops it.
	 */
	private AnimationDrawable mAnimation;

	/**
	 * Optional; while null, taps on the clickable panels do nothing.
	 */
	private IClickListener mListener;

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so the root's own layout params are dropped and replaced by
		// the MATCH_PARENT params passed to addView below.
		View combinedLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.loading_layout, null);

		initNoNetworkLayout(combinedLayout);
		initLoadLayout(combinedLayout);
		initEmptyLayout(combinedLayout);
		initMessageLayout(combinedLayout);
		initNoFoundLayout(combinedLayout);
		initContentLayout(combinedLayout);

		// Clears any children declared inside this view in XML, so the combined layout ends up as
		// the single child.
		this.removeAllViews();
		this.addView(combinedLayout, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void initNoNetworkLayout(View layout) {
		mNoNetworkLayout = layout.findViewById(R.id.load_layout_nonetwork);
		mNoNetworkLayout.setOnClickListener(this);
		mNoNetworkLayout.setVisibility(View.GONE);
	}
	
	private void initLoadLayout(View layout) {
		mLoadLayout = layout.findViewById(R.id.load_layout_load);

		ImageView loadImageView = (ImageView) mLoadLayout
				.findViewById(R.id.loading_img);
		// The cast requires loading_img's background to be an AnimationDrawable; any other
		// drawable throws ClassCastException during construction.
		mAnimation = (AnimationDrawable) loadImageView.getBackground();

		mLoadLayout.setVisibility(View.GONE);
	}

	private void initEmptyLayout(View layout) {
		mEmptyLayout = layout.findViewById(R.id.load_layout_empty);
		mEmptyLayout.setOnClickListener(this);
		mEmptyLayout.setVisibility(View.GONE);
	}

	private void initMessageLayout(View layout) {
		mMessageLayout = layout.findViewById(R.id.load_message_layout);
		mMessageLayout.setOnClickListener(this);
		mMessageTextView = (TextView) mMessageLayout
				.findViewById(R.id.message_text);
		mMessageLayout.setVisibility(View.GONE);
	}

	/**
	 * 设置空数据的说明文字
	 * 
	 * @param msg
	 */
	public void setEmptyText(String msg) {
		// Any exception, such as the text view being absent or not a TextView, is swallowed and
		// the text stays as it was.
		try {
			if (null != mEmptyLayout) {
				TextView textView = (TextView) mEmptyLayout
						.findViewById(R.id.empty_no_data_text);
				textView.setText(msg);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 显示无网络界面
	 */
	public void showNoNetworkLayout() {
		setVisibility(View.VISIBLE);
		
		mNoNetworkLayout.setVisibility(View.VISIBLE);
		mLoadLayout.setVisibility(View.GONE);	
		mEmptyLayout.setVisibility(View.GONE);
		mMessageLayout.setVisibility(View.GONE);
		mNotFoundLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		
		mAnimation.stop();
	}
	
	public void showLoadLayout() {
		setVisibility(View.VISIBLE);
		
		mNoNetworkLayout.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
		mMessageLayout.setVisibility(View.GONE);
		mNotFoundLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		
		mAnimation.start();
	}
	
	public void showEmptyLayout() {
		setVisibility(View.VISIBLE);
		
		mNoNetworkLayout.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.GONE);	
		mEmptyLayout.setVisibility(View.VISIBLE);
		mMessageLayout.setVisibility(View.GONE);
		mNotFoundLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		
		mAnimation.stop();
	}
	/**
	 * 显示信息
	 * @param message
	 */
	public void showMessageLayout(String message) {
		setVisibility(View.VISIBLE);
		
		mNoNetworkLayout.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mMessageLayout.setVisibility(View.VISIBLE);
		mNotFoundLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		
		// This text is what onClick later reads back and passes to onMessageClicked.
		mMessageTextView.setText(message);
		mAnimation.stop();
	}
	
	private void initNoFoundLayout(View layout) {
		mNotFoundLayout = layout.findViewById(R.id.load_layout_no_found);
		mNotFoundLayout.setVisibility(View.GONE);
		// message_text is looked up inside the not-found panel, so this is a different TextView
		// from mMessageTextView even though both share the id.
		mNoFoundTextView = (TextView) mNotFoundLayout
				.findViewById(R.id.message_text);
	}
	
	/**
	 * 显示没找到 
	 * @param message
	 */
	public void showNoFoundLayout(String message) {
		setVisibility(View.VISIBLE);
		
		mNoNetworkLayout.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mMessageLayout.setVisibility(View.GONE);
		mNotFoundLayout.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.GONE);
		
		mNoFoundTextView.setText(message);
		mAnimation.stop();
	}
	
	private void initContentLayout(View layout) {
		mContentLayout = (ViewGroup) layout.findViewById(R.id.content_layout);
		mContentLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 添加内容view
	 * 
	 * @param contentView
	 */
	public void addContentLayout(View contentView) {
		// Views accumulate: each call adds another child to the content container without removing
		// earlier ones, and they stay hidden until showContentView.
		mContentLayout.addView(contentView, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示正常内容界面
	 */
	public void showContentView() {
		setVisibility(View.VISIBLE);

		mNoNetworkLayout.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);	
		mMessageLayout.setVisibility(View.GONE);
		mNotFoundLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		
		mAnimation.stop();
	}

	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id; ids other than the three registered panels fall through with no
		// callback.
		switch (v.getId()) {
		case R.id.load_layout_nonetwork:
			if (null != mListener) {
				mListener.onNoNetworkClicked();
			}
			break;
		case R.id.load_layout_empty:
			if (null != mListener) {
				mListener.onEmptyClicked();
			}
			break;
		case R.id.load_message_layout:
			// Reads the text currently shown, which is the last value passed to showMessageLayout.
			String message = mMessageTextView.getText().toString();
			if (null != mListener) {
				mListener.onMessageClicked(message);
			}
			break;
		}

	}

	/**
	 * Replaces any previous listener; passing null turns callbacks off.
	 */
	public void setIClickListener(IClickListener listener) {
		mListener = listener;
	}

	// 点击显示无网络、没有更多被点击使用的接口
	public interface IClickListener {

		public void onNoNetworkClicked();

		public void onEmptyClicked();

		public void onMessageClicked(String message);
	}

}
