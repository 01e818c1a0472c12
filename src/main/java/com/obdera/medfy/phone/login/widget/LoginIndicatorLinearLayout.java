/*
 * Draws a tab strip whose direct children are TextView tabs, with a thin baseline along the bottom
 * and a sliding indicator under the current tab. Once setViewPager links a ViewPager, page scrolls
 * move the indicator through onPageScrolled, page selection recolours the tabs through
 * setCurrentState, and a click on a tab turns the pager to it. All three pager callbacks are also
 * forwarded to the listener stored by setOnPageChangeListener. The tab count is read once when
 * inflation finishes, and the tab width is recomputed on each measure.
 */
package com.obdera.medfy.phone.login.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;

/**
 * @description 带指示器的LinearLayout,用于实现类似ViewPagerIndicator的效果
 * 
 */
public class LoginIndicatorLinearLayout extends LinearLayout implements
		ViewPager.OnPageChangeListener {

	// 滑动指示器前景的颜色
	private int indicatorColor;

	// 指示器的画笔
	private Paint indicatorPaint;
	// 基线的画笔
	private Paint baselinePaint;

	// 单个指示器高
	private int indicatorHeight = 2;

	// 指示器以及基线的左右两侧留白
	private int sideInset = 0;

	/**
	 * -1 matches no tab, so the first setCurrentState call, made from onFinishInflate with 0,
	 * always applies its colours.
	 */
	private int selectedIndex = -1;

	// Tab的个数
	private int tabCount;

	// 指示器的Y坐标
	private int indicatorY;

	// X坐标偏移量
	private int indicatorOffset;

	// 单个Tab的宽度
	private int tabWidth;

	// 关联ViewPager对象(使用ViewPagerIndicator时必须设置)
	private ViewPager viewPager;

	private Context context;

	private ViewPager.OnPageChangeListener pageChangeListener;

	// 开关监听器,用于监听Tab开关
	public interface OnSwitchListener {
		void onSwitch(int index);
	}

	public LoginIndicatorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setBackgroundColor(Color.WHITE);
		// 取得自定义属性
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.IndicatorLinearLayout, 0, 0);
		// Index 0 is the first attribute of the IndicatorLinearLayout styleable; if it is not set,
		// the theme main colour is used.
		indicatorColor = ta.getColor(0, ThemeColors.mainColor);
		ta.recycle();
		indicatorPaint = new Paint();
		indicatorPaint.setColor(indicatorColor);
		indicatorPaint.setAntiAlias(true);

		baselinePaint = new Paint();
		baselinePaint.setAntiAlias(true);
		baselinePaint.setColor(this.context.getResources().getColor(
				R.color.main_color));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 取得Tab的个数
		tabCount = getChildCount();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 根据Tab个数以及手机分辨率密度计算左右空白宽度
		sideInset = (dm.widthPixels / tabCount - ViewUtils.dp2px(50))
				/ tabCount;
		setCurrentState(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The indicator's top sits its own height above the bottom edge, so it is drawn inside
		// the measured bounds.
		indicatorY = getMeasuredHeight() - indicatorHeight;
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		tabWidth = w / tabCount; // 计算单个Tab的宽度

		setMeasuredDimension(w, h);
	}

	public void updateIndicator(int position, float positionOffset) {
		// Position 1 scrolled halfway (0.5) with 360 px tabs gives an offset of 540 px, so the
		// indicator sits midway between the second and third tabs.
		indicatorOffset = (int) ((position + positionOffset) * tabWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画基线: 1px at the bottom edge, thinner than the same-coloured indicator drawn over it
		canvas.drawRect(new Rect(0, indicatorY + indicatorHeight - 1, getMeasuredWidth(),
				indicatorY + indicatorHeight), baselinePaint);
		// 画滑动指示器
		canvas.drawRect(new Rect(indicatorOffset + sideInset, indicatorY,
				indicatorOffset + tabWidth - sideInset, indicatorY
						+ indicatorHeight), indicatorPaint);
		super.onDraw(canvas);
	}

	public void setViewPager(ViewPager vp) {
		// vp must be non-null, and passing the pager that is already linked does nothing. The old
		// pager's listener is cleared first, and a pager without an adapter throws before the new
		// link is stored.
		if (viewPager != vp) {
			// 如果一个IndicatorLinearLayout对象已经设置了与一个ViewPager绑定,先解除原来的监听
			if (viewPager != null) {
				viewPager.setOnPageChangeListener(null);
			}

			PagerAdapter adapter = vp.getAdapter();
			if (adapter == null) {
				throw new IllegalStateException(
						"ViewPager does not have adapter instance.");
			}

			viewPager = vp;
			// 根据需要,重置每个Tab的标题。
			if (adapter instanceof FragmentStatePagerAdapter) {
				for (int i = 0; i < tabCount; i++) {
					TextView textView = (TextView) this.getChildAt(i);
					textView.setText(((FragmentStatePagerAdapter) adapter).getPageTitle(i));
					textView.setPadding(0, 8, 0, 8);
				}
			}
			// 以下对ViewPager的页面变换监听
			vp.setOnPageChangeListener(this);
			setOnSwitchListener(new OnSwitchListener() {
				@Override
				public void onSwitch(int index) {
					setCurrentState(index);
				}
			});
		}
	}

	/** 重置Tab文字颜色 */
	private void resetTabColors() {
		for (int i = 0; i < tabCount; i++) {
			TextView textView = (TextView) this.getChildAt(i);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setBackgroundColor(Color.WHITE);
		}
	}

	/** 设置Tab状态 */
	private void setCurrentState(int index) {
		if (selectedIndex != index) {
			selectedIndex = index;
			resetTabColors();
			TextView textView = (TextView) this.getChildAt(index);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(ThemeColors.mainColor);
		}
	}

	/** 设置ViewPager切换监听器 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/** 设置开关监听器 */
	public void setOnSwitchListener(OnSwitchListener listener) {

		// This uses the tabCount read at inflation, so tabs added later get no click listener;
		// each call replaces the click listeners on all counted tabs.
		for (int i = 0; i < tabCount; i++) {
			final int index = i;
			this.getChildAt(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click on the tab already showing returns early. Otherwise setCurrentItem
					// fires onPageSelected, which recolours the tabs, and the onSwitch that
					// follows finds selectedIndex already equal and does nothing.
					if (viewPager != null) {
						if (viewPager.getCurrentItem() == index) {
							return;
						} else {
							viewPager.setCurrentItem(index);
						}
					}

					if (listener != null) {
						listener.onSwitch(index);
					}
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
		updateIndicator(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentState(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

}
