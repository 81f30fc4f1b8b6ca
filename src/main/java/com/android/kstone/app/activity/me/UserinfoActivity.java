/*
 * Hosts UserinfoFragment for editing profile details and supplies its head-image pipeline.
 * openCamra or openGallery starts an activity for result. onActivityResult then uses
 * createCropFile to make sure a crop target exists on external storage and sends the picture to
 * the crop action. The cropped file is decoded into the fragment's head image. The right button
 * delegates saving to the fragment, and getPicUrl exposes the crop file path.
 */
package com.android.kstone.app.activity.me;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.SwipeGesturesBaseActivity;
import com.android.kstone.app.activity.me.fragment.UserinfoFragment;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @Package com.android.kstone.app.activity.me
 * @Description: 个人信息编辑
 *
 */
public class UserinfoActivity extends SwipeGesturesBaseActivity
{
	public static final int IMAGE_FROM_CAMERA = 1 ;
	public static final int IMAGE_FROM_PHOTOS = 2 ;

	private final String PICTURE_FROM_CAMERA_FILE_NAME = "pciture_from_camera";
	private final String PICTURE_FROM_CROP_FILE_NAME = "picture_from_crop";
	/**
	 * Request codes that onActivityResult uses to tell apart camera, gallery and crop results.
	 */
	private final int TAKE_PICTURE_REQUEST_CODE = 255;
	private final int CHOOSE_PICTURE_FROM_DEVICE = 254;
	private final int CROP_PICTURE_CODE = 253;

	private UserinfoFragment fragment;
	private File mPictureFromCamera;
	private File mPictureFromCrop;
	public Bitmap photo;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_framelayout );

		rightTextBtn.setText(  "保存" );
		rightTextBtn.setVisibility( View.VISIBLE );
		FragmentManager fm = getFragmentManager( );
		FragmentTransaction ft = fm.beginTransaction( );
		fragment = new UserinfoFragment( );
		// The launching intent's extras become the fragment's arguments.
		fragment.setArguments( getIntent( ).getExtras( ) );
		ft.replace( R.id.sample_content_fragment, fragment );
		ft.commit( );

	}

	@Override
	protected void right() 
	{
		if ( fragment != null )
		{
			fragment.saveInfo( );
		}
	}

	/**
	 * Returns true at once if the crop file already exists. Otherwise it needs mounted external
	 * storage and creates picture_from_crop.jpg in the public Pictures folder. If storage is not
	 * mounted or the file cannot be created (IOException), it posts a toast through mHandler and
	 * returns false. The same path is reused, so each crop overwrites the previous one.
	 */
	private boolean createCropFile()
	{
		boolean result = true;
		if ( mPictureFromCrop == null || !mPictureFromCrop.exists() )
		{
			if ( !Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED ) )
			{
				mHandler .post(new Runnable( )
				{

					@Override
					public void run()
					{
						Toast.makeText(
								UserinfoActivity.this,
								R.string.external_storage_unavailable,
								Toast.LENGTH_LONG).show();

					}
				});

				result = false;
			}
			else
			{
				// Keeps an existing File object whose file was deleted and recreates it at the
				// same path.
				if ( mPictureFromCrop == null )
				{
					mPictureFromCrop = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							PICTURE_FROM_CROP_FILE_NAME + ".jpg");
				}
				try
				{
					if ( !mPictureFromCrop.exists() )
					{
						mPictureFromCrop.createNewFile();
					}
				}
				catch ( IOException e )
				{
					mHandler.post(new Runnable( )
					{

						@Override
						public void run()
						{
							Toast.makeText(
									UserinfoActivity.this,
									R.string.save_crop_picture_failed,
									Toast.LENGTH_LONG).show();

						}
					});

					result = false;
				}
			}
		}

		return result;
	}

	private void cropImage(Uri uri, Uri outputUri)
	{

		// Asks for a square 640x640 crop written to outputUri. onActivityResult reads that file
		// rather than the result intent's data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("output", outputUri );
		startActivityForResult(intent, CROP_PICTURE_CODE );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Any result other than RESULT_OK, such as a cancel, is ignored for all three requests.
		if ( resultCode == RESULT_OK )
		{
			switch ( requestCode )
			{
				case TAKE_PICTURE_REQUEST_CODE:
				{
					if ( createCropFile() )
					{
						cropImage(Uri.fromFile( mPictureFromCamera ), Uri.fromFile( mPictureFromCrop ) );
					}
					break;
				}

				case CHOOSE_PICTURE_FROM_DEVICE:
				{
					if ( createCropFile() )
					{
						// A gallery pick returns the chosen image's URI in the result intent's
						// data.
						cropImage(intent.getData(), Uri.fromFile( mPictureFromCrop ) );
					}
					break;
				}
				case CROP_PICTURE_CODE:
				{
					if ( fragment != null )
					{
						// mPictureFromCrop is set here, because the crop action is launched only
						// after createCropFile succeeds.
						Bitmap photo = BitmapFactory .decodeFile(mPictureFromCrop.getAbsolutePath());
						fragment.getHeadImage().setImageBitmap( photo );
					}
					break;
				}
			}
		}
	}
	
	public String getPicUrl() {
		// Null until a crop file has been prepared at least once.
		return mPictureFromCrop != null ? mPictureFromCrop.getAbsolutePath() : null;
	}

	public void openCamra()
	{
		if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			mHandler.post(new Runnable( )
			{

				@Override
				public void run()
				{
					Toast.makeText(UserinfoActivity.this, R.string.external_storage_unavailable,Toast.LENGTH_LONG).show( );
				}
			});

			return;
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		try
		{
			mPictureFromCamera = new File(pictureFolder, PICTURE_FROM_CAMERA_FILE_NAME);
			if ( !mPictureFromCamera.exists() )
			{
				mPictureFromCamera.createNewFile( );
			}
			// EXTRA_OUTPUT tells the camera to write the full image into this file, which the
			// TAKE_PICTURE_REQUEST_CODE branch then hands to the crop action.
			intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( mPictureFromCamera ) );
		}
		catch ( IOException e )
		{
			mHandler.post(new Runnable( )
			{

				@Override
				public void run()
				{
					Toast.makeText(UserinfoActivity.this, R.string.save_camera_picture_failed, Toast.LENGTH_LONG).show( );
				}
			});

			return;
		}

		startActivityForResult(intent, TAKE_PICTURE_REQUEST_CODE );
	}

	public void openGallery()
	{
		Intent intent = new Intent(Intent.ACTION_PICK );
		intent.setType( "image/*" );
		startActivityForResult(intent, CHOOSE_PICTURE_FROM_DEVICE );
	}
	
}
