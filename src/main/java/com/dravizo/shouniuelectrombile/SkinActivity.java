/*
 * Lets the user pick the screen background from six built-in wallpapers or from any number of
 * custom pictures, and shows the choice on this screen at once. Grid positions 0 to 5 are the
 * built-ins. Position 6 and up map to custom_bg1.png, custom_bg2.png and so on in
 * ShouNiuYunKong/Background, so position p reads custom_bg(p-5). The "skin" preferences hold the
 * chosen position and background, and the "custom_bg" preferences hold the custom picture count.
 * The adapter, the click handlers and the context menu all read and write these shared values. New
 * pictures come from a gallery pick with crop, which is written to a temp file and then saved.
 */
package com.dravizo.shouniuelectrombile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravizo.shouniuelectrombile.util.FileManagerUtil;
import com.dravizo.shouniuelectrombile.util.OtherUtil;
import com.dravizo.shouniuelectrombile.util.SDCardUtil;
import com.dravizo.shouniuelectrombile.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SkinActivity extends BaseActivity{
	ImageView backimg;
	ImageView addimg;
	GridView gridView;
	LinearLayout layout;
	/**
	 * Holds chooseItem, the selected grid position, and bg, which is a drawable id for a built-in
	 * and a custom file number for a custom picture.
	 */
	SharedPreferences skin;
	/**
	 * Holds custom_bgNum, the count of saved custom pictures. The size of the grid depends on it.
	 */
	SharedPreferences custom_bg;
	private SharedPreferences.Editor editor2;

	/**
	 * The index here is the grid position, so order matters. Position 0 is also the fallback
	 * background.
	 */
	int[] img_ids={R.drawable.backgrond,R.drawable.wallpaper_1,R.drawable.wallpaper_2,
			R.drawable.wallpaper_3,R.drawable.wallpaper_4,R.drawable.wallpaper_6};
	private SharedPreferences.Editor editor;
	
	/**
	 * Grid position that is drawn with the chosen marker. onStart reloads it from the skin
	 * preferences.
	 */
	private int chooseItem=0;
	
	/**
	 * Filled from img_ids in onCreate, so list.size() is 6 and marks where the custom positions
	 * begin.
	 */
	List<Integer> list = new ArrayList<Integer>();
	DisplayMetrics displayMetrics = new DisplayMetrics();
	AlertDialog alertDialog;
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (v == backimg) {
				finish();
			}else if (v == addimg) {
				openSystemGallery();
			}
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			chooseItem = position;
			// clear() drops every key in the skin preferences, not only the two removed above,
			// before the new choice is written. For example, tapping position 8 stores chooseItem
			// 8 and bg 3, and loads custom_bg3.png.
			editor.remove("chooseItem");
			editor.remove("bg");
			editor.clear();
			editor.commit();
			editor.putInt("chooseItem", chooseItem);
			if(position<list.size()){
				editor.putInt("bg", img_ids[position]);
			}else{
				editor.putInt("bg", position-5);
			}
			editor.commit();
			if(position<list.size()){
				layout.setBackgroundResource(img_ids[position]);				
			}else{
				layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg"+(position-5)+".png"));	
			}
			baseAdapter.notifyDataSetChanged();
			Toast.makeText(SkinActivity.this, "背景更换成功！",Toast.LENGTH_SHORT).show();
		}
	};
	
	@SuppressLint("InflateParams")
	BaseAdapter baseAdapter = new BaseAdapter() {
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(SkinActivity.this).inflate(R.layout.grid_item_skin, null);
				holder = new ViewHolder();
				holder.iv1 = (ImageView)convertView.findViewById(R.id.iv1_grid_item_skin);
				holder.iv2 = (ImageView)convertView.findViewById(R.id.iv2_grid_item_skin);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Each thumbnail is sized to a quarter of the screen width and a quarter of its
			// height.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels/4,displayMetrics.heightPixels/4);
			holder.iv1.setLayoutParams(layoutParams);
			holder.iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (position<list.size()) {
				holder.iv1.setImageResource(list.get(position));
			}else{
				// Custom pictures are read from disk as thumbnails on every getView call.
				holder.iv1.setImageBitmap(OtherUtil.createImageThumbnail(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/", "custom_bg"+(position-5)+".png"));
			}
			if(position == chooseItem){
				holder.iv2.setImageResource(R.drawable.recharge_pay_choose);
			}else{
				holder.iv2.setImageResource(R.drawable.recharge_pay_round);
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv1;
			ImageView iv2;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public int getCount() {
			// Six built-ins plus the saved custom count. With 2 custom pictures the grid shows 8
			// items.
			return list.size()+custom_bg.getInt("custom_bgNum", 0);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);
		// The metrics start at zero, so they must be filled here before the spacing below and the
		// adapter read them.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		layout = (LinearLayout)findViewById(R.id.bg_skin);
		backimg = (ImageView)findViewById(R.id.imgback_skin);
		addimg = (ImageView)findViewById(R.id.add_skin);
		gridView = (GridView)findViewById(R.id.grid_skin);
		gridView.setHorizontalSpacing(displayMetrics.widthPixels/10);
		gridView.setVerticalSpacing(displayMetrics.widthPixels/10);
		
		skin = getSharedPreferences("skin", MODE_PRIVATE);
		editor = skin.edit();
		custom_bg = getSharedPreferences("custom_bg", MODE_PRIVATE);
		editor2 = custom_bg.edit();
		for (int i = 0; i < img_ids.length; i++) {
			list.add(img_ids[i]);
		}
		backimg.setOnClickListener(clickListener);
		addimg.setOnClickListener(clickListener);
		gridView.setAdapter(baseAdapter);
		gridView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(gridView);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A stored chooseItem below 6 means a built-in, so bg is used as a drawable id. Otherwise
		// bg is the custom file number. With nothing saved, position 0 and the first built-in
		// apply.
		if(skin.getInt("chooseItem", 0)<6)
			layout.setBackgroundResource(skin.getInt("bg", R.drawable.backgrond));
		else layout.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg"+skin.getInt("bg", 0)+".png"));
		// Syncing chooseItem here makes the marker match the stored choice when the user returns
		// to the screen.
		chooseItem = skin.getInt("chooseItem", 0);
	}
	protected static final int PHOTO_PICKED = 0;

	private static final String TEMP_PHOTO_FILE = "tempPhoto.png";
	/**
	 * Crop settings sent with the pick: a 9:16 aspect at 720 by 1280, PNG output, and the result
	 * written to the temp file rather than returned in the intent.
	 */
	protected int outputX = 720; 
    protected int outputY = 1280;
    protected int aspectX = 9;
    protected int aspectY = 16;
    protected boolean return_data = false;
    protected boolean scale = true;
    protected boolean faceDetection = true;
    protected boolean circleCrop = false;
	private void openSystemGallery() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setType("image/*");
		i.putExtra("crop", "true"); 
        i.putExtra("aspectX", aspectX);
        i.putExtra("aspectY", aspectY);
        i.putExtra("outputX", outputX);
        i.putExtra("outputY", outputY);
        i.putExtra("scale", scale);
        i.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        i.putExtra("return-data", return_data);
        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // noFaceDetection is the inverse of faceDetection, so with the default of true, face
        // detection stays on.
        i.putExtra("noFaceDetection", !faceDetection);
        if (circleCrop) {
        	i.putExtra("circleCrop", true);
        }
        startActivityForResult(i, PHOTO_PICKED);
	}
	
	private Uri getTempUri() {
		File f = getTempFile();
		return f == null ? null : Uri.fromFile(f);
	}
	
	/**
	 * Creates tempPhoto.png at the root of external storage when the first card is mounted. An
	 * existing file is kept, and a creation error is ignored, so the file may still be missing.
	 * Without the first card the result is null, and the pick carries no output location.
	 */
	private File getTempFile() {
		if (SDCardUtil.isFirstSdcardMounted()) {
			File f = new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE);
			try {
				f.createNewFile();
			} catch (IOException e) {

			}
			return f;
		} else {
			return null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_PICKED:
			if (resultCode == Activity.RESULT_OK) {
				// The picked and cropped image is read back from the temp file, not from the
				// returned intent.
				if (getTempUri() != null) {
					Bitmap bitmap = decodeUriAsBitmap(getTempUri());
					// saveImg names the file after the next number and raises the count once the
					// file is saved. With 2 custom images, the new one becomes custom_bg3.png. A
					// picture that cannot be read or saved leaves the count as it was.
					saveImg(bitmap);
				}
			}
			break;

		default:
			break;
		}
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			// decodeStream gives null for data it cannot decode, and saveImg then does nothing.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	private void saveImg(Bitmap dBitmap) {
		if (dBitmap != null) {
			try {
				// If the Background folder is missing, this throws FileNotFoundException. The
				// exception is only logged, and the count stays unchanged.
				FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg"+(custom_bg.getInt("custom_bgNum", 0)+1)+".png");
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				boolean c = dBitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The count is raised and the grid refreshed only after a successful compress.
				if(c){
					editor2.putInt("custom_bgNum", custom_bg.getInt("custom_bgNum", 0)+1);
					editor2.commit();
					ToastUtil.showToast(this, "自定义壁纸成功",
							3000);
					baseAdapter.notifyDataSetChanged();
				}else{
					ToastUtil.showToast(this,"自定义壁纸失败",
							3000);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.v("this", e.toString());
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
			// Item ids 1 and 2 are matched in onContextItemSelected as view and delete.
			menu.add(0, 1, 1, "查看");
			menu.add(0, 2, 2, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@SuppressLint("InflateParams")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemindex = menuInfo.position;
		View v = LayoutInflater.from(this).inflate(R.layout.activity_information, null);
		ImageView imageView = (ImageView)v.findViewById(R.id.img);
		// The preview fills four fifths of the screen in each direction.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels*4/5, displayMetrics.heightPixels*4/5);
		imageView.setLayoutParams(layoutParams);
		if(itemindex<list.size())
			imageView.setImageResource(list.get(itemindex));
		else imageView.setImageDrawable(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg"+(itemindex-5)+".png"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(item.getItemId() == 1){
			builder.setView(v);
		}else if(item.getItemId()==2){
			// Neither the picture in use nor any of the six built-ins can be deleted. Only a
			// custom picture that is not in use reaches the removal steps.
			if(skin.getInt("chooseItem", 0) == itemindex){
				ToastUtil.showToast(SkinActivity.this, "对不起，当前壁纸正\n在使用中无法删除！", 3000);
			}else{
				if(itemindex<list.size()){
					ToastUtil.showToast(SkinActivity.this, "对不起，系统内\n置图片无法删除", 3000);
				}else{
					// Deleting a custom picture that comes before the chosen one moves the chosen
					// one down one position and its file down one number, so both stored values
					// drop by one.
					if(itemindex<skin.getInt("chooseItem", 0)){
						editor.putInt("chooseItem", chooseItem-1);
						editor.putInt("bg", skin.getInt("bg", 0)-1);
						editor.commit();
					}
					// The count is lowered before the rename loop, and the loop bound below reads
					// this new value.
					editor2.putInt("custom_bgNum", custom_bg.getInt("custom_bgNum", 0)-1);
					editor2.commit();
					File file = new File(Environment.getExternalStorageDirectory() + "/ShouNiuYunKong/Background/custom_bg"+(itemindex-5)+".png");
					FileManagerUtil.deleteFile(file);
					// Later files move down one number. Deleting position 7 (custom_bg2) of five
					// renames custom_bg3 to 2, custom_bg4 to 3, and custom_bg5 to 4. The loop runs
					// once for each custom image after the deleted one.
					int odd_custom_bgNum = custom_bg.getInt("custom_bgNum", 0)+6-itemindex;
					for(int i=0;i<odd_custom_bgNum;i++){
						FileManagerUtil.renameFile("custom_bg"+(itemindex-4+i)+".png", "custom_bg"+(itemindex-5+i)+".png");
					}
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
		// The dialog is shown for every menu choice. When viewing, a tap on the preview image
		// closes it.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		return super.onContextItemSelected(item);
	}
}
