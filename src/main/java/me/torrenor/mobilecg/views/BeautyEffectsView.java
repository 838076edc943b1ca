/*
 * Shows the face-beauty settings: a seek bar for strength and a horizontal list of templates.
 * onFinishInflate inflates the layout once, binds the views and runs afterViews. afterViews
 * fetches the config, camera, template and adapter singletons, fills the list, restores the saved
 * template and applies the enabled state. After that, picking a template or moving the bar goes
 * through applyProgress, which converts bar progress into stored values. afterViews needs the
 * views bound first, because initTemplate and setEffectsEnable use them.
 */
package me.torrenor.mobilecg.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.TemplateListAdapter;
import me.torrenor.mobilecg.fragment.events.IBeauty;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.TemplateHandler;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.ITemplateData;
import me.torrenor.mobilecg.model.TemplateData;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;

public class BeautyEffectsView extends RelativeLayout {
	SeekBar seekBeauty;
	RelativeLayout relativeSeekBeauty;
	RecyclerView recycleTemplates;
	
	TemplateListAdapter templateListAdapter;
	
	private Context mContext;
	
	IBeauty beauty;
	
	ICamera cameraHandler;
	
	IConfig config;
	
	ITemplateData templateHandler;
	
	/**
	 * Factor between bar progress and template strength, strength = 50 + progress * 0.75, so
	 * progress 40 gives 50 + 30 = 80, and selectOneTemplateByPosition inverts it, (80 - 50) / 0.75
	 * = 40.
	 */
	private final static double FACE_BEAUTY_RATE = 75.0 / 100;

	/**
	 * Set on the first onFinishInflate so the layout is inflated and bound only once, even when
	 * build and the framework both call it.
	 */
	private boolean alreadyInflated_ = false;

	public BeautyEffectsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * For views made in code: no XML inflater calls onFinishInflate, so it is called here.
	 */
	public static BeautyEffectsView build(Context context, AttributeSet attrs) {
		BeautyEffectsView instance = new BeautyEffectsView(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.solrofen_layout_effects_setting, this);
			onViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		beauty = (IBeauty) ReflectInterfaceProxy.newInstance(IBeauty.class, getContext());
	}

	public void onViewChanged(View hasViews) {
		seekBeauty = (SeekBar) hasViews.findViewById(R.id.seek_beauty);
		relativeSeekBeauty = (RelativeLayout) hasViews.findViewById(R.id.relative_seek_beauty);
		recycleTemplates = (RecyclerView) hasViews.findViewById(R.id.recycle_templates);
		// Every progress change goes to applyProgress, including changes made by setProgress in
		// code, because SeekBar reports any change in value and the fromUser flag is ignored.
		SeekBar view = (SeekBar) hasViews.findViewById(R.id.seek_beauty);
		if (view != null) {
			view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					onSeekBeautyProgressChange(seekBar, progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		afterViews();
	}
	
	/**
	 * init must run first because every later step reads config or the adapter, and mContext must
	 * be set before initTemplate builds its layout manager.
	 */
	public void afterViews() {
		init();
		mContext = getContext();
		initTemplate();
		initChoose();
		setEffectsEnable(config.isFaceBeautyEnable());
	}

	
	private void init() {
		config = ConfigHandler.getInstance_(getContext());
		cameraHandler = CameraHandler.getInstance_(getContext());
		templateHandler = TemplateHandler.getInstance_(getContext());
		templateListAdapter = TemplateListAdapter.getInstance_(getContext());
	}

	private void initTemplate() {
		LinearLayoutManager templatesLayoutManager = new LinearLayoutManager(
				mContext, LinearLayoutManager.HORIZONTAL, false);
		recycleTemplates.setLayoutManager(templatesLayoutManager);
		// A tapped item's position goes straight to selectOneTemplateByPosition.
		templateListAdapter.init((parent, view, position, id) -> {
			selectOneTemplateByPosition(position);
		});
		recycleTemplates.setAdapter(templateListAdapter);
		initBeautyTemplateDatas();
	}

	/**
	 * When disabled, the bar stops taking input and fades to 30% alpha, and the adapter is told so
	 * that it can do the same for the templates.
	 */
	public void setEffectsEnable(boolean _enable) {
		seekBeauty.setEnabled(_enable);
		float alpha = 1f;
		if (_enable == false) {
			alpha = 0.3f;
		}
		seekBeauty.setAlpha(alpha);
		templateListAdapter.setTemplateEnable(_enable);
	}
	
	/**
	 * Marks the template, then derives the bar position from stored values and pushes it to both
	 * the bar and the settings.
	 */
	private void selectOneTemplateByPosition(int position) {
		TemplateData templateData = templateListAdapter.getOneData(position);
		templateData.setShowBorder(true);
		templateListAdapter.notifyDataSetChanged();
		int progress = config.getFaceBeautyColorLevel();
		// Template 1 keeps a color level, scaled up by 5 (level 8 gives progress 40), while other
		// templates invert their strength, e.g. 80 gives (80 - 50) / 0.75 = 40.
		if (templateData.getIndex() == 1) {
			progress *= 5;
		} else {
			progress = (int) ((templateData.getStrength() - 50) / FACE_BEAUTY_RATE);
		}
		setProgress(progress);
		applyProgress(progress);
	}
	
	private void initBeautyTemplateDatas() {
		List<TemplateData> datas = templateHandler.getAllTemplateData();
		templateListAdapter.addAll(datas);
	}
	/**
	 * The panel is made VISIBLE before fading so that a fade-in can be seen, and it is set GONE
	 * only when the fade-out ends so that the fade-out plays.
	 */
	private void animateToShowSeekbar(boolean show){
		relativeSeekBeauty.setVisibility(View.VISIBLE);
		float alphaOff= 0.f;
		float alphaOn = 1.0f;
		float v0 = show?alphaOff:alphaOn;
		float v1 = show?alphaOn:alphaOff;
		ObjectAnimator ta = ObjectAnimator.ofFloat(relativeSeekBeauty, ALPHA, v0,v1);
		ta.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if( show==false)
					relativeSeekBeauty.setVisibility(View.GONE);
			}
		});
		ta.start();
	}
	/**
	 * Same fade as animateToShowSeekbar, applied to the template list.
	 */
	private void animateToShowTemplates(boolean show){
		recycleTemplates.setVisibility(View.VISIBLE);
		float alphaOff= 0.f;
		float alphaOn = 1.0f;
		float v0 = show?alphaOff:alphaOn;
		float v1 = show?alphaOn:alphaOff;
		ObjectAnimator ta = ObjectAnimator.ofFloat(recycleTemplates, ALPHA, v0,v1);
		ta.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if( show==false)
					recycleTemplates.setVisibility(View.GONE);
			}
		});
		ta.start();
	}
	void onSeekBeautyProgressChange(SeekBar seekBar, int progress) {
		applyProgress(progress);
	}
	
	private boolean isBeautyOff(){
		return !config.isFaceBeautyEnable();
	}
	private void setProgress(int progress){
		seekBeauty.setProgress(progress);
	}
	
	/**
	 * Restores the saved choice: it shows both panels, marks the template whose index is in
	 * config, finds its list position and selects it, which also sets the bar and applies the
	 * progress.
	 */
	private void initChoose(){
		animateToShowSeekbar(true);
		animateToShowTemplates(true);
		int tIndex = config.getFaceBeautyTemplateIndex();
		templateListAdapter.selectOneByIndex(tIndex);
		int position = templateListAdapter.getPositionByTemplateIndex(tIndex);
		selectOneTemplateByPosition(position);
	}
	
	/**
	 * Does nothing while beauty is disabled in config. For template 1, progress / 5 becomes the
	 * color level; integer division means 43 gives 8. That level is stored and sent to the camera
	 * with the stored light level, and strength 8 * 7.5 = 60 is also sent. Any other template gets
	 * strength 50 + progress * 0.75, stored in the handler and shown by the adapter.
	 */
	private void applyProgress(int progress){
		if (!isBeautyOff()) {
			int index = templateListAdapter.getSelectIndex();
			config.setFaceBeautySetFlag(true);
			if (index == 1) {
				int color = progress / 5;
				config.setFaceBeautyColorLevel(color);
				config.setFaceBeautyTemplateIndex(index);
				cameraHandler.setFaceBeautyColorAndLight(color,
						config.getFaceBeautyLightLevel());
				int strength = (int) (color * 7.5f);
				cameraHandler.setFaceBeautyTemplate(index, strength);
			} else {
				int strength = (int) (50 + progress * FACE_BEAUTY_RATE);
				templateHandler.setTemplateStength(index, strength);
				templateListAdapter.changeTemplateStrength(index, strength);
			}
		}
	}
}
