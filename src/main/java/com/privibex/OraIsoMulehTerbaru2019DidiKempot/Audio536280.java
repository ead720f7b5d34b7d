/*
 * Shows a track list with play controls and per-track menus, drives playback through a bound
 * AudioService, and keeps the list in step with Audio536280_PlaylistManager. onCreate either
 * builds the playlist at once from resource arrays or, for an expandable list, asks the manager to
 * load a saved copy. The manager answers with local broadcasts that PlaylistManagerReceiver turns
 * into a new playlist, and it falls back to expansion when nothing was loaded. onStart binds the
 * service and registers the receivers, onServiceConnected reconciles the activity's playlist with
 * the service's and may start a requested track, and onStop saves the list, unbinds and
 * unregisters. The playlist, audioService and audioCacheService fields are shared by all these
 * paths, which is why many steps first check them for null.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the transport buttons and the adapter's item-click and
 * context-menu callbacks. refreshList passes the activity itself to the AudioListAdapter, so row
 * taps reach onItemClick and long presses reach onCreateContextMenu.
 */
public class Audio536280 extends AndromoActivity implements 
		View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener 
{

	
	/**
	 * Both analytics hooks return fixed values: the title string resource and the literal type
	 * "Audio".
	 */
	@Override
	protected String getActivityTitleForAnalytics() 
	{
		return getString(R.string.Audio536280_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() 
	{
		return "Audio";
	}



	/**
	 * Reads the string-array resource again on every call and returns it unchanged to the base
	 * activity.
	 */
	@Override
	public String[] getParentClassNamesArray() 
	{
	    Resources res = getResources();
	    return res.getStringArray(R.array.activity_000_classes);
	}
	
	
	/**
	 * onCreate looks up views right after super.onCreate, so this layout must hold the recycler,
	 * the music_controls stub and contentAdLayout. The recycler is dereferenced without a null
	 * check.
	 */
	@Override
	protected void setContentView() 
	{
		
		setContentView(R.layout.audio_main);
	}

    /**
     * Fixed answers to the base activity: custom window colors are off, the toolbar is on, and
     * this screen is a list rather than a detail view.
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
	@Override
	protected boolean isToolbarEnabled() 
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity() 
	{
		return false;
	}
	
	/**
	 * Builds the screen, restores dialog and refresh state from a saved bundle, then gets a
	 * playlist. For a non-expandable list it is built right here; otherwise a load request goes to
	 * the playlist manager, unless the manager is already busy and will broadcast its result
	 * anyway.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept in a field because onStart registers the three receivers with it and onStop
		// unregisters them. It must exist before the first onStart.
		localBroadcast = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio536280_activity_title);
		
		// The controls bar is inflated from a stub. With NO_ID as the inflated id, the inflated
		// root keeps its own layout id, so onToolbarSwatchReady finds a view under
		// R.id.music_controls only if that layout carries the id.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null)
				controlsStub.setVisibility(View.GONE);
		}
		
		// The play and pause buttons are cached because updatePlayButtons later swaps their
		// visibility. The lookups are lazy there too, so a failed lookup here is retried.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		// Previous, next, shuffle and repeat need only click routing into onClick; their tint is
		// set later by applyTheme and the icon updaters.
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);
		
		// The layout manager is kept so that saveState can read the first visible row and
		// refreshList can scroll back to it.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		// -1 means the app name id has not been fetched yet. A value that is already set is kept.
		if (appNameId == -1)
			appNameId = AppInfo.getId(this);
		
		// True when a track-info dialog or a pending info fetch is being restored. It drops the
		// playlist max age to 0 below, so a restored dialog does not wait on a day-old reload.
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			// Each key read here is written by onSaveInstanceState under the same name, including
			// the "LastBad7Html" key that carries lastBadStreamUrl.
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadStreamUrl = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means the progress dialog was up, so the restore counts as
			// restoring track info even when ShowingTrackInfo was false.
			if (pendingTrackItem != null)
				restoringTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The title text is pushed back into the view at once, because a restart would
			// otherwise show an empty title until the service sends its next broadcast.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			// These flags feed onCreateOptionsMenu: whether the refresh item is kept and whether
			// its progress animation should start as soon as the menu exists.
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
			restoringTrackInfo = false;
		
		// Extras are read only on a fresh start, so recreating the activity after rotation does
		// not replay an auto-play request. A missing extra gives -1, meaning no track.
		Intent intent = getIntent();
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// refreshList and onServiceConnected start track 0 only while this flag is set, and both
		// clear it after use.
		playFirstTrack = false;
		
		// While the manager is still loading or expanding, its PLAYLIST_LOADED or PLAYLIST_EXPANDED
		// broadcast supplies the playlist later, so nothing is built or loaded here. On a fresh
		// start only the expandable flags are recomputed.
		if (!Audio536280_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Whether the list needs expansion is decided from the track-type and track-file
			// resource arrays; the result also decides whether the refresh menu item stays.
			playlistExpandable = Playlist.isExpandable(this, 
													   R.array.Audio536280_track_types, 
													   R.array.Audio536280_track_files);
			if (playlistExpandable)
			{
				// Keeps the refresh action in the options menu, because an expandable list can be
				// expanded again by hand.
				needRefreshAction = true;
				// Reload a saved playlist no older than a day unless a dialog is being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// A plain list is built at once from the file, title, description and type arrays.
				// The cache key matches the one used in expandPlaylist, so both paths describe the
				// same list.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.cacheKey = "Audio536280/playlist_976338_417767_536280";
				Playlist.PlaylistExpander resourceBuilder = 
						builder.fromResources(this, 
												  R.array.Audio536280_track_files, 
												  R.array.Audio536280_track_titles, 
												  R.array.Audio536280_track_descriptions, 
												  R.array.Audio536280_track_types);
				resourceBuilder.expansionType = Playlist.ExpansionType.AUTOMATIC;
				// Shuffle and repeat come from the shared preferences file through
				// currentShuffleMode and currentRepeatMode, so the modes chosen last time apply to
				// the new list.
				resourceBuilder.shuffleMode = currentShuffleMode();
				resourceBuilder.repeatMode = currentRepeatMode();
				resourceBuilder.ownerClass = getClass().getName();
				playlist = resourceBuilder.build();
				// The adapter is created on this first call, and the saved scroll row is restored.
				refreshList();
			}
		}
		else
		{
			// With a restored bundle the saved flags are kept as they are; only a fresh start
			// recomputes them from resources.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = 
						Playlist.isExpandable(this, 
											  R.array.Audio536280_track_types, 
											  R.array.Audio536280_track_files);
			}
			// While an expansion is running, refresh progress is requested. refreshItem is still
			// null before the menu exists, so startRefresh only sets startProgressWhenReady, and
			// onCreateOptionsMenu starts the animation later.
			if (Audio536280_PlaylistManager.isExpanding(this))
				startRefresh();
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front, even when
		// nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showIn(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
		
		// -1 tells applyTheme to take its colors from the toolbar theme attribute rather than from
		// a given color.
		applyTheme(-1);
	}

	/**
	 * When the base activity loads ads late, the ad is placed again into the same container.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.showIn(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * After returning from the background, an expandable list is brought up to date from the
	 * manager's status. EXPANDED restarts expansion through expandPlaylist and returns. SAVED
	 * reloads the saved file with a one-day age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Audio536280_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	//========================================================================
	//
	// "View.OnClickListener" implementation.
	//

	@Override
	public void onClick(View v) 
	{
	    // Routes the control buttons by view id. Play, pause and stop need a bound service and are
	    // silently ignored without one. Previous and next fall back to moving the selection in the
	    // local playlist when the service is not playing this list.
	    if (v != null)
	    {
		    int id = v.getId();
			if (id == R.id.play)
			{
				// The service is given this playlist before the play intent goes out, so the track
				// index in the intent refers to this list. Intents are built from the service's
				// own action strings and class.
				if (audioService != null)
				{
					audioService.setPlaylist( playlist );
					audioService.startIndex = 0;
					Intent startPlayingIntent = new Intent(audioService.getPlayAction(), 
														   null,
														   this, 
														   audioService.getClass() );

					// With no playlist, the index sent is 0; otherwise playback resumes at the
					// playlist's current index.
					int startIndex = 0;
					if (playlist != null)
						startIndex = playlist.getCurrentIndex();
					startPlayingIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", 
												startIndex);
					startPlayingIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 
												0);
					startService(startPlayingIntent);
					
					String event = eventName();
					String name = getActivityTitleForAnalytics();
				}
			}
			
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent startPlayingIntent = 
							new Intent(audioService.getPauseAction(), 
									   null,
									   this, 
									   audioService.getClass() );
					startService(startPlayingIntent);
				}
			}
			
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent startPlayingIntent = 
							new Intent(audioService.getStopAction(), 
									   null,
									   this, 
									   audioService.getClass() );
					startService(startPlayingIntent);
				}
			}
			
			else if (id == R.id.prev)
			{
				// isPlayingThisPlaylist returns true only with a non-null service and playlist, so
				// the service calls in this branch cannot meet a null reference.
				if (isPlayingThisPlaylist())
				{
					Intent startPlayingIntent = 
							new Intent(audioService.getPreviousAction(), 
									   null,
									   this, 
									   audioService.getClass() );
					startService(startPlayingIntent);
				}
				else
				{
					// Without playback, only the local selection moves back and the list is
					// redrawn to show the new current row.
					if (playlist != null)
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, 
									   R.string.error_no_playlist, 
									   Toast.LENGTH_LONG).show();
				}
			}
			
			else if (id == R.id.next)
			{
				// Same pattern as previous: the service advances when it plays this list;
				// otherwise the local playlist advances with MANUAL mode and the rows are redrawn.
				if (isPlayingThisPlaylist())
				{
					Intent startPlayingIntent = 
							new Intent(audioService.getNextAction(), 
									   null,
									   this, 
									   audioService.getClass() );
					startService(startPlayingIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.advance( Playlist.AdvanceMode.MANUAL );
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, 
									   R.string.error_no_playlist, 
									   Toast.LENGTH_LONG).show();
				}
			}
			
			else if (id == R.id.indicator_shuffle)
			{
				// Toggles between the two shuffle modes: SEQUENTIAL becomes SHUFFLE, and any other
				// stored mode becomes SEQUENTIAL. Each change shows a toast.
				if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, 
							  	   getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, 
						  		   getString(R.string.audio_shuffle_is_off));
			}
			
			else if (id == R.id.indicator_repeat)
			{
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the
				// current mode from preferences each time. For example, two clicks from OFF end on
				// ALL_TRACKS.
				Playlist.RepeatMode mode = currentRepeatMode();
				switch (mode)
				{
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, 
									  getString(R.string.repeating_current_song));
						break;
					
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, 
						  			  getString(R.string.repeating_all_songs));
						break;
					
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, 
					  			  	  getString(R.string.repeat_is_off));
						break;
				}
			}
	    }
	}

	//========================================================================
	//
	// "ItemClickListener" implementation. 
	//

	@Override
	public void onItemClick(int position) 
	{
		// Negative positions from the adapter are dropped before playIndex can move the playlist's
		// current index.
		if (position < 0)
			return;
		
		playIndex(position);

		String event = eventName();
		String name = getActivityTitleForAnalytics();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) 
	{
		// Each entry's group id names the action and its item id carries the track position;
		// onContextItemSelected reads them back the same way. An invalid index adds nothing, so no
		// menu is built.
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				// The track-info entry is offered only when the item exists; a missing item gets a
				// generic header and only the sound and share entries.
				menu.setHeaderTitle(item.title);
				
				menu.add(ContextMenuItem.TRACK_INFO, 
						 position, 
						 0, 
						 R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Ringtones need a device with telephony.
			if (ringtoneMenu)
				if (hasTelephony())
					menu.add(ContextMenuItem.ACTION_RINGTONE, 
							 position, 
							 0, 
							 R.string.audio_context_menu_ringtone);
			
			// Notification and alarm sounds do not depend on telephony, unlike the ringtone entry
			// above.
			if (notificationMenu)
				menu.add(ContextMenuItem.ACTION_NOTIFICATION, 
						 position, 
						 0, 
						 R.string.audio_context_menu_notification_sound);
			
			if (alarmMenu)
				menu.add(ContextMenuItem.ACTION_ALARM, 
						 position, 
						 0, 
						 R.string.audio_context_menu_alarm_sound);
			
			if (shareMenu)
				menu.add(ContextMenuItem.ACTION_SHARE, 
						 position, 
						 0, 
						 R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) 
	{
	    // The item id holds the track position set in onCreateContextMenu; -1 belongs to entries
	    // this list did not create, which go to the base class.
	    final int position = menuItem.getItemId();
	    if (position == -1)
	    	return super.onContextItemSelected(menuItem);
	    
		switch ( menuItem.getGroupId() )
		{
			// The item is stored before showDialog, because onPrepareDialog for the progress
			// dialog reads pendingTrackItem to start the metadata fetch.
			case ContextMenuItem.TRACK_INFO:
			{
				if (playlist != null)
				{
					final AudioItem item = playlist.getItem(position);
					if (item != null)
					{
						boolean isLiveStream = item.source.isLive();
						pendingTrackItem = item;
						showDialog(DialogType.GETTING_TRACK_INFO);
					}
				}
				break;
			}

			// Setting a sound first needs the system write-settings grant; without it,
			// requestWriteSettings asks the user, and onActivityResult resumes with the stored
			// request and position.
			case ContextMenuItem.ACTION_RINGTONE:
			{
				if (ringtoneMenu)
				{
					if (canWriteSettings())
						requestRingtone(PERMISSIONS_REQUEST_RINGTONE, position);
					else
						requestWriteSettings(PERMISSIONS_REQUEST_RINGTONE, position);
				}
				break;
			}

			case ContextMenuItem.ACTION_NOTIFICATION:
			{
				if (notificationMenu)
				{
					if (canWriteSettings())
						requestRingtone(PERMISSIONS_REQUEST_NOTIFICATION, position);
					else
						requestWriteSettings(PERMISSIONS_REQUEST_NOTIFICATION, position);
				}
				break;
			}

			case ContextMenuItem.ACTION_ALARM:
			{
				if (alarmMenu)
				{
					if (canWriteSettings())
						requestRingtone(PERMISSIONS_REQUEST_ALARM, position);
					else
						requestWriteSettings(PERMISSIONS_REQUEST_ALARM, position);
				}
				break;
			}

			// Sharing builds plain text from listeningText and hands it to an ACTION_SEND chooser.
			// If the text comes back empty, the app name is shared in its place.
			case ContextMenuItem.ACTION_SHARE:
			{
				if (shareMenu)
				{
					Intent shareIntent = null;
					
					AudioItem item = null;
					if (playlist != null)
					{
						item = playlist.getItem(position);
						if (item != null)
						{
							String trackInfo = listeningText(item);
							if (trackInfo.length() == 0)
								trackInfo = getString(R.string.listening_to, AppInfo.getName(this, appNameId));
							
					        shareIntent = new Intent(Intent.ACTION_SEND);
					        shareIntent.setType("text/plain");
					        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo );						
						}
						else
							Toast.makeText(this, 
										   R.string.error_could_not_get_selected_item, 
										   Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, 
								   	   R.string.error_no_playlist, 
								       Toast.LENGTH_LONG).show();
					
			        if (shareIntent != null)
			            startActivity(shareIntent);
				}
				break;
			}

			// Only remote, non-live items are downloaded. A bound cache service queues the
			// download directly; otherwise the cache service is started with a DOWNLOAD intent
			// with auto-play off.
			case ContextMenuItem.ACTION_DOWNLOAD:
			{
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					if (item != null)
					{
						boolean isLiveStream = item.source.isLive();
		                if (item.isRemote() && !isLiveStream)
		                {
		                	if (audioCacheService != null)
		                		audioCacheService.queueDownload(item.url);
		                	else
		                	{
								Intent startIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", 
										   				 		null,
										   				 		getApplicationContext(), 
										   				 		AudioCacheService.class);
								startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", 
													 item.url);
					            startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", 
					            					 false);
								startService(startIntent);
		                	}
		                }
					}
				}
				break;
			}

			// Cancelling needs a bound cache service; unlike download, there is no intent
			// fallback.
			case ContextMenuItem.ACTION_CANCEL_DOWNLOAD:
			{
				if (playlist != null && audioCacheService != null)
				{
					AudioItem item = playlist.getItem(position);
					if (item != null)
						audioCacheService.cancelDownload(item.url);
				}
				break;
			}

			// Download-and-play prepares a play request ahead of time. The request is wrapped in a
			// PendingIntent and given to the cache service with auto-play on, so playback of this
			// position can start from that request.
			case ContextMenuItem.ACTION_DOWNLOAD_AND_PLAY:
			{
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					if (item != null)
					{
						boolean isLiveStream = item.source.isLive();
		                if (item.isRemote() && !isLiveStream)
		                {
		                	// Each PendingIntent gets a fresh request code from IdGenerator. With
		                	// flags 0, a repeated code and an equal intent would hand back an
		                	// existing PendingIntent with the old extras.
		                	int playRequestCode = IdGenerator.next();

		                	Playlist currentPlaylist = playlist;
		                	String trackTitle = item.title;
		                	
		                	// Start playback intent
							Intent playIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY", 
															null,
															this, 
														    AudioService.class);
							playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", 
												position);
							playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 
											    0);
						   
							// The playlist id and the manager prefix identify which list the index
							// belongs to, so playback started through the pending request refers
							// to this playlist.
							if (currentPlaylist != null)
								playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID", 
													currentPlaylist.id);

							playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX", 
												Audio536280_PlaylistManager.getPrefix() );
							if (trackTitle != null && !trackTitle.isEmpty())
								playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE", 
													trackTitle);
							
							// Playlist load intent
							Intent loadPlaylistIntent = 
										Audio536280_PlaylistManager.createLoadIntent(
												this, 
												"Audio536280_playlist.json" );
							// The manager's load request for the saved playlist file travels
							// inside the play intent as its own PendingIntent.
							PendingIntent resultLoadPlaylistIntent =
									PendingIntent.getService( this, 
															  IdGenerator.next(), 
															  loadPlaylistIntent, 
															  0 );
							playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT", 
												resultLoadPlaylistIntent);
							
							PendingIntent playPendingIntent =
									PendingIntent.getService(this, 
															 playRequestCode, 
															 playIntent, 
															 0);
				            
	                		// Both routes pass the same pending play request: the bound service
	                		// directly, or the started service through the AUTOPLAY_INTENT extra.
	                		if (playPendingIntent != null)
	                		{
		                		if (audioCacheService != null)
		                			audioCacheService.startDownload(item.url, 
			                										  	      false, 
			                										  	      true, 
			                										  	      playPendingIntent);
		                		else
		                		{
									Intent startIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", 
											   				 		null,
											   				 		getApplicationContext(), 
											   				 		AudioCacheService.class);
									startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", 
														 item.url);
						            startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", 
						            					 true);
									startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT", 
														 playPendingIntent);
									startService(startIntent);
		                		}
		                		
		                		String event = eventName();
		                		String name = getActivityTitleForAnalytics();
	                		}
	                		else
								Toast.makeText(this, 
										   	   R.string.error_unable_to_start_audio_service, 
										       Toast.LENGTH_LONG).show();
		                }
					}
				}
				break;
			}
			
			// Play and play/pause both start the chosen track; playIndex hands the list to the
			// service and binds first if needed.
			case ContextMenuItem.ACTION_PLAY_PAUSE:
			case ContextMenuItem.ACTION_PLAY:
			{
				playIndex(position);
				
				String event = eventName();
				String name = getActivityTitleForAnalytics();
				break;
			}
			
			case ContextMenuItem.ACTION_PAUSE:
			{
				if (audioService != null && playlist != null)
				{
					// Check to make sure it isn't a different playlist
					if (playlist.isSameAs( audioService.getPlaylist() ) && 
						playlist.isItemPlayable(position))
					{
						// Pause, stop and restart act only when the service holds this same list
						// and the item is playable, which keeps them from touching another list's
						// playback.
						audioService.startIndex = 0;
						audioService.setRestartPending(false);
						Intent pauseIntent = new Intent( audioService.getPauseAction(), 
											   			 null,
											   			 this, 
											   			 audioService.getClass() );
						startService(pauseIntent);
						return true;
					}
				}
				break;
			}

			case ContextMenuItem.ACTION_STOP:
			{
				if (audioService != null && playlist != null)
				{
					// Check to make sure it isn't a different playlist
					if (playlist.isSameAs( audioService.getPlaylist() ) && 
						playlist.isItemPlayable(position))
					{
						audioService.startIndex = 0;
						audioService.setRestartPending(false);
						Intent stopIntent = new Intent( audioService.getStopAction(), 
											 			null,
											 			this, 
											 			audioService.getClass() );
						startService(stopIntent);
						return true;
					}
				}
				break;
			}

			// Restart seeks to 0 when this list is playing and also zeroes the stored progress
			// kept by the cache service. When another list is playing, only the stored progress is
			// reset.
			case ContextMenuItem.ACTION_RESTART:
			{
				if (audioService != null && playlist != null)
				{
					boolean startedService = false;
					if (playlist.isSameAs( audioService.getPlaylist() ) && 
						playlist.isItemPlayable(position))
					{
						audioService.startIndex = 0;
						audioService.setRestartPending(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setItemProgress( playlist.getItemKey(position), 0 );
						startedService = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setItemProgress( playlist.getItemKey(position), 0 );
						startedService = true;
					}
					// The rows are redrawn so the reset progress shows. True is returned here only
					// when an adapter exists; otherwise the method falls through to the shared
					// return.
					if (startedService)
					{
				        RecyclerView.Adapter adapter = recyclerView.getAdapter();
				        if (adapter != null)
				        {
				        	adapter.notifyDataSetChanged();
				        	return true;
				        }
					} 
				}
				break;
			}

			// Deleting a cached file uses the bound cache service, or starts the service with a
			// DELETE intent that carries the item's URL.
			case ContextMenuItem.ACTION_DELETE_FROM_CACHE:
			{
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					if (item != null)
					{
						if (audioCacheService != null)
							audioCacheService.deleteCached(item.url);
						else
						{
							Intent startIntent = 
									new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE", 
											   null,
											   getApplicationContext(), 
											   AudioCacheService.class);
							startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", 
												 item.url);
							startService(startIntent);
						}
					}
				}
				break;
			}
			
			// Group ids not listed here fall back to the base class's handling.
			default:
				return super.onContextItemSelected(menuItem);
		}
	    return true;
	}
	
    /**
     * Asks for external-storage write access before a sound is set. The request type and position
     * go into fields first, because the answer arrives later in a dialog callback or in
     * onRequestPermissionsResult.
     */
    private void requestRingtone(int typePermissionRequest, int position)
    {
    	permissionRequest = typePermissionRequest;
    	pendingPosition = position;
		// When access is already granted, the sound is applied right away in the else branch below
		// and the pending fields are cleared.
		if (ContextCompat.checkSelfPermission(this, 
											   Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
				PackageManager.PERMISSION_GRANTED)
		{
            if (ActivityCompat.shouldShowRequestPermissionRationale(
            				this, 
            				Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
            	// When a rationale is due, a confirm dialog runs first; OK issues the real request
            	// with the stored request code, and cancel or back clears the pending fields.
            	showConfirmDialog(getString(R.string.file_save_permission_request),
            					  new DialogInterface.OnClickListener()
			    				  {
			    						@Override
			    						public void onClick(DialogInterface dialog, 
			    											int which) 
			    						{
			    							switch (which)
			    							{
				    							case DialogInterface.BUTTON_POSITIVE:
				    		                    {
				    		                        // The user accepted the explanation, 
				    		                        // so request the permission now.
				    		                        ActivityCompat.requestPermissions( 
				    		                        		Audio536280.this, 
						    								   new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
						    								   permissionRequest);
				    		                        break;
				    		                    }
			    							
				    		                    case DialogInterface.BUTTON_NEGATIVE:
			    		                    	default:
				    		                    {
				    		                    	// Cleared so that a later onActivityResult or
				    		                    	// permission result cannot apply a sound to a stale
				    		                    	// position.
				    		                    	permissionRequest = -1;
				    		                    	pendingPosition = -1;
				    		                        break;
				    		                    }
			    							}
			    						}
			    				  },
			    				  new DialogInterface.OnCancelListener()
			    				  {
			    						@Override
			    						public void onCancel(DialogInterface dialog) 
			    						{
			    			            	permissionRequest = -1;
			    			            	pendingPosition = -1;
			    						}
			    				  });
            }
            else 
            {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, 
								   				  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
								   				  typePermissionRequest);
            }
		}
		
		else
		{
			// Maps request codes 1, 2 and 3 to the ringtone, notification and alarm types. Other
			// codes apply nothing, but the pending fields are still cleared.
			switch (typePermissionRequest)
			{	
				case PERMISSIONS_REQUEST_RINGTONE:
					applyRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				
				case PERMISSIONS_REQUEST_NOTIFICATION:
					applyRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				
				case PERMISSIONS_REQUEST_ALARM:
					applyRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
			}
			permissionRequest = -1;
			pendingPosition = -1;
		}
    }
    
    /**
     * Checks run in order before anything is started: storage mounted, playlist present, valid
     * index, not a live stream, and telephony when the type is the ringtone. The actual work
     * happens in SetRingtoneService, which receives the item, the playlist folder and the type.
     */
    private void applyRingtone(int position, int ringtoneType)
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
    		if (playlist != null)
    		{
    			AudioItem item = null;
    			if (playlist.isValidIndex(position))
    				item = playlist.getItem(position);
    			
    			if (item != null)
    			{
    				// A live stream has no fixed file to install, so the toast names the requested
    				// sound type through ringtoneTypeName.
    				if (item.source.isLive())
    				{
    					Toast.makeText(this, 
    								   getString(R.string.unable_to_set_live_stream, 
    										   	 ringtoneTypeName(ringtoneType)), 
    								   Toast.LENGTH_LONG).show();
    					return;
    				}
    				
    				// Only the ringtone type needs telephony; notification and alarm sounds
    				// continue on devices without a phone radio.
    				if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
    				{
    					Toast.makeText(this, 
    								   R.string.unable_to_set_ringtone_on_wifi, 
    								   Toast.LENGTH_LONG).show();
    					return;
    				}
    				
    				Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
    				ringtoneIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM", 
    										item);
    				ringtoneIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER", 
    										playlist.folder);
    				ringtoneIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE", 
    										ringtoneType);
    				startService(ringtoneIntent);
    			}
    			else
    				Toast.makeText(this, 
    							   R.string.error_could_not_get_selected_item, 
    							   Toast.LENGTH_LONG).show();
    		}
    		else
    			Toast.makeText(this, 
    						   R.string.error_no_playlist, 
    						   Toast.LENGTH_LONG).show();
    	}
    	else
    		Toast.makeText(this, 
    					   getString(R.string.unable_to_set_no_external_storage, 
    							   	 ringtoneTypeName(ringtoneType)), 
    					   Toast.LENGTH_LONG).show();
    }
    
    /**
     * Turns a RingtoneManager type into its display string. Any value other than alarm, ringtone
     * or notification throws IllegalArgumentException; the callers here pass only those three.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
    	int nameId;
    	switch (ringtoneType)
    	{
    		case RingtoneManager.TYPE_ALARM:
    			nameId = R.string.alarm_sound;
    			break;
    			
    		case RingtoneManager.TYPE_RINGTONE:
    			nameId = R.string.ringtone;
    			break;
    			
    		case RingtoneManager.TYPE_NOTIFICATION:
    			nameId = R.string.notification_sound;
    			break;
    			
    		default:
    			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return getString(nameId);
    }
	
	/**
	 * Finishes a storage permission request started in requestRingtone, using the position stored
	 * in pendingPosition. An empty result array, as for an interrupted request, applies nothing.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, 
    									   String[] permissions, 
                                           int[] grantResults) 
	{
        switch (requestCode) 
        {
            case PERMISSIONS_REQUEST_RINGTONE: 
            {
                // Only the first result is checked, since each request here asks for just the
                // storage permission.
                if (grantResults.length > 0 && 
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					applyRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
                
            case PERMISSIONS_REQUEST_NOTIFICATION: 
            {
                if (grantResults.length > 0 && 
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					applyRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
                
            case PERMISSIONS_REQUEST_ALARM: 
            {
                if (grantResults.length > 0 && 
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					applyRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    	// The pending fields are cleared after every result, including codes passed to the base
    	// class.
    	permissionRequest = -1;
    	pendingPosition = -1;
    }

	
	@Override
    public void onBackPressed() 
	{
        super.onBackPressed();
    }

    /**
     * The reachability helper is a static field, so all instances of this activity share it; the
     * "material" key is passed as it stands.
     */
    @Override
    protected boolean isParentReachable() 
    {
        return parentReachability.isReachable(this, "material");
    }

    /**
     * Settings.System.canWrite exists only from API 23 (M); earlier releases are treated as always
     * allowed.
     */
    private boolean canWriteSettings()
    {
    	boolean canWrite = true;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		canWrite = Settings.System.canWrite(this);
    	}
    	return canWrite;
    }
    
    /**
     * Stores the pending request, then offers to open the system screen where the user allows this
     * app to change settings. The outcome comes back through onActivityResult with request code
     * 50.
     */
    private void requestWriteSettings(final int typePermissionRequest, int position) 
    {
    	permissionRequest = typePermissionRequest;
    	pendingPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
		  				  new DialogInterface.OnClickListener()
						  {
								@Override
								public void onClick(DialogInterface dialog, 
													int which) 
								{
									switch (which)
									{
				                        case DialogInterface.BUTTON_POSITIVE:
				                        {
			                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			                                intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
			                                // The result of this screen carries no grant data, so
			                                // onActivityResult asks canWriteSettings again instead
			                                // of reading the result code.
			                                startActivityForResult(intent, PERMISSIONS_REQUEST_WRITE_SETTINGS);
				                            break;
				                        }
				
			                            case DialogInterface.BUTTON_NEGATIVE:
			                            default:
			                            {
			                            	permissionRequest = -1;
			                            	pendingPosition = -1;
			                                break;
			                            }
				                    }
								}
						  },
						  new DialogInterface.OnCancelListener()
						  {
								@Override
								public void onCancel(DialogInterface dialog) 
								{
									permissionRequest = -1;
									pendingPosition = -1;
								}
						  });
    }
    
    @Override
    protected void onActivityResult(int requestCode, 
    								int resultCode, 
    								Intent data) 
    {
        // If the grant now holds and a request is pending, requestRingtone runs next, so the
        // storage-permission step still follows. Otherwise the pending request is dropped.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_SETTINGS) 
        {
        	if (canWriteSettings())
        	{
        		if (permissionRequest != -1 && pendingPosition != -1)
        			requestRingtone(permissionRequest, pendingPosition);
        	}
        	else
        	{
        		permissionRequest = -1;
        		pendingPosition = -1;
        	}
        }
        // Every result still reaches the base class, including request code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Returns true when no TelephonyManager is available. It returns false only when the device
	 * reports PHONE_TYPE_NONE, meaning it has no phone radio.
	 */
	private boolean hasTelephony()
	{
		boolean result = true;
		
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
		{
			int type = manager.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE)
				result = false;
		}
		
		return result;
	}

    /**
     * A swatch color of -1 means none was found, and the controls keep their background. The title
     * color then retints the controls; -1 there makes applyTheme read the toolbar theme instead.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor,
                                        int titleColor)
    {
		if (swatchColor != -1)
		{
			toolbarColor = swatchColor;
			LinearLayout controlsContainer = (LinearLayout)findViewById(R.id.music_controls); 
			if (controlsContainer != null)
				controlsContainer.setBackgroundColor(toolbarColor);
		}
		applyTheme(titleColor);
    }
    
	/**
	 * Always returns "audio_event": "Audio" lowercased plus the suffix.
	 */
	private static String eventName()
	{
		return "Audio".toLowerCase() + "_event";
	}


	
	/**
	 * Builds the share text for an item. For example, title "Song", album "A", no artist and year
	 * "1999" give "Song (A, 1999)", with the stream URL appended after a space when the item has
	 * one.
	 */
	private String listeningText(AudioItem item)
	{
		String trackInfo = "";
		
		if (item != null)
		{
			String title = item.title;
			// Without a title, the URL alone is used; with neither, the inner text stays empty
			// before formatting.
			if (title != null && title.length() > 0)
			{
				trackInfo = title;
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				if (album != null && album.length() > 0)
					hasAlbum = true;
				if (artist != null && artist.length() > 0)
					hasArtist = true;
				if (year != null && year.length() > 0)
					hasYear = true;
				// Present parts are joined with ", " inside one pair of parentheses, so no empty
				// brackets or stray commas appear.
				if (hasAlbum || hasArtist || hasYear)
				{
					trackInfo += " (";
					if (hasAlbum)
					{
						trackInfo += album;
						if (hasArtist)
							trackInfo += ", " + artist;
						if (hasYear)
							trackInfo += ", " + year;
					}
					else if (hasArtist)
					{
						trackInfo += artist;
						if (hasYear)
							trackInfo += ", " + year;
					}
					else if (hasYear)
						trackInfo += year;
					trackInfo += ")";
				}
				if (item.hasStreamUrl())
				{
					if (trackInfo.length() > 0)
						trackInfo += " ";
					trackInfo += item.url;
				}
			}
			else
			{
				String uri = item.url;
				if (uri != null && uri.length() > 0)
					trackInfo = item.url;
			}
		}
		
		// The result is always passed through the listening_to format string, even when the inner
		// text is empty.
		String text = getString(R.string.listening_to, trackInfo);
		
		return text;
	}

	/**
	 * -1 asks for the toolbar theme's primary color. If the theme attribute is missing,
	 * activeColor keeps its earlier value, which starts as the field's initial value.
	 */
	private void applyTheme(int appTheme)
	{
		if (appTheme == -1)
		{
			int toolbarThemeRes = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
			if (toolbarThemeRes != 0)
			{
				activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, toolbarThemeRes));
			}
		}
		else
			activeColor = appTheme;
		// inactiveColor falls back to the active color and is replaced by the theme's secondary
		// color when a toolbar theme exists.
		inactiveColor = activeColor;
		int toolbarThemeRes = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
		if (toolbarThemeRes != 0)
		{
			inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, toolbarThemeRes), activeColor);
		}

		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null)
			playImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null)
			pauseImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		
		TextView titleText = (TextView)findViewById(R.id.track_title);
		if (titleText != null)
			titleText.setTextColor(activeColor);
		
		TextView currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setTextColor(activeColor);
		
		ImageView prevImage = (ImageView)findViewById(R.id.prev);
		if (prevImage != null)
			prevImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		
		ImageView nextImage = (ImageView)findViewById(R.id.next);
		if (nextImage != null)
			nextImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		
		// Shuffle and repeat start with the inactive tint; updateShuffleIcon and updateRepeatIcon
		// switch them to the active tint when a mode is on.
		ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null)
			shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImage != null)
			repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

		TextView totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setTextColor(activeColor);
	}

	
	/**
	 * OK and Cancel share one click listener, which tells them apart by the button constant. Back
	 * or a touch outside goes to the separate cancel listener.
	 */
	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener onClickListener, 
								   DialogInterface.OnCancelListener onCancelListener)
	{
	    new AlertDialog.Builder( this )
	    		.setMessage(message)
	    		.setPositiveButton(android.R.string.ok, onClickListener)
	    		.setNegativeButton(android.R.string.cancel, onClickListener)
	    		.setOnCancelListener(onCancelListener)
	    		.create()
	    		.show();
	}	


	/**
	 * The text is stored even when the view is missing, because onSaveInstanceState saves
	 * statusText and other code compares it against no_track.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Time views are looked up on first use and cached, so the once-a-second updates avoid
	 * repeated view searches.
	 */
	private void setCurrentTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}
	
	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}
	
	/**
	 * Puts the seek bar at 0 and the current time at "0:00" when playback stops; the total time is
	 * left as it was.
	 */
	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Synchronizes the seek bar, times, title and play/pause buttons with the service. The seek
	 * bar is looked up again on each call because onStop drops the cached reference.
	 */
	private void refreshControls()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// Live controls are shown only when the service plays this activity's list; any other
			// state falls to the reset branch below.
			if (audioService != null && isPlayingThisPlaylist())
			{
				seekBar.setEnabled(true);
				// Duration and position are read only once the player is prepared; before that the
				// bar stays at 0.
				if (audioService.isPrepared())
				{
					seekBar.setMax( audioService.getDuration() );
					
					// The service title replaces the shown text only when nothing useful is there
					// yet, so a title from a now-playing broadcast is not overwritten.
					if (trackTitleView == null || 
						statusText == null || 
						statusText.equals( getString(R.string.no_track)))
					{
						setTrackTitle( audioService.getTrackTitle() );
					}
					
					// A position of -1 means the service has none, and it shows as "0:00"; the
					// duration is handled the same way below.
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime( TimeFormat.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					position = audioService.getDuration();
					if (position != -1)
						setTotalTime( TimeFormat.format(position));
					else
						setTotalTime("0:00");
					
					// The progress updater starts only while audio is playing and then reposts
					// itself each second.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
				
				// User drags seek the service only while it plays this list, but the time label
				// follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
				{
					@Override
					public void onStopTrackingTouch(SeekBar bar) 
					{
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar bar) 
					{
						
					}
					
					@Override
					public void onProgressChanged(SeekBar bar, 
												  int progress, 
												  boolean fromuser) 
					{
						if (fromuser && audioService != null)
						{
							if (isPlayingThisPlaylist())
								audioService.seekTo(progress);
							setCurrentTime( TimeFormat.format(progress) );
						}
					}
				});
				updatePlayButtons( audioService.isPlaying() );
			}
			else
			{
				// The reset branch clears the controls, stops any blinking of the time and redraws
				// rows so no row still looks current.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle( getString(R.string.no_track) );
				
				// Cancel any blinking that may have been started
				stopBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Exactly one of the two buttons is visible: pause only when playing and the service holds
	 * this list, play in every other case.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		boolean showPause = (isPlaying && isPlayingThisPlaylist()) ? true : false;
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a fresh expansion. A playlist built with only the cache key and the current modes is
	 * staged statically in the manager, then the EXPAND intent names the four resource arrays and
	 * the save file. The manager later broadcasts PLAYLIST_EXPANDED, and PlaylistManagerReceiver
	 * reads the result from getCurrentPlaylist.
	 */
	private void expandPlaylist()
	{
		Intent managePlaylistIntent = 
				new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.action.EXPAND",
							null,
				    		getApplicationContext(), 
					        Audio536280_PlaylistManager.class);
		
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.cacheKey = "Audio536280/playlist_976338_417767_536280";
		builder.expansionType = Playlist.ExpansionType.AUTOMATIC;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = currentRepeatMode();
		builder.ownerClass = getClass().getName();
		
		// Save this playlist (statically, not persistently) in the playlist manager. 
		Audio536280_PlaylistManager.setCurrentPlaylist(builder.build());
		
		// The resource ids travel in the intent rather than as a built list, so the manager itself
		// reads the track arrays.
		managePlaylistIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID", 
									  R.array.Audio536280_track_files);
		managePlaylistIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID", 
									  R.array.Audio536280_track_titles);
		managePlaylistIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
									  R.array.Audio536280_track_descriptions);
		managePlaylistIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
									  R.array.Audio536280_track_types);
		managePlaylistIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", 
									  "Audio536280_playlist.json");
		managePlaylistIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									  true);
		// Refresh progress is shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING status calls
		// stopRefresh.
		startService(managePlaylistIntent);
		
		startRefresh();
	}
	
	/**
	 * Asks the manager to load the saved playlist file if it is no older than maxAgeMilli. The
	 * reply is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the second one makes the
	 * receiver expand the list instead.
	 */
	private void loadPlaylist(long maxAgeMilli)
	{
		Intent manageManagerIntent = 
				new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.action.LOAD", 
							null,
					        Audio536280.this, 
					        Audio536280_PlaylistManager.class);
		manageManagerIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", 
									 "Audio536280_playlist.json");
		manageManagerIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", 
									 maxAgeMilli);
		startService(manageManagerIntent);
	}
	
	private void refreshList()
	{
		if (recyclerView == null)
			return;
		
		// The adapter is created once and later only given the new playlist, so the RecyclerView
		// keeps its adapter across reloads.
		if (recyclerView.getAdapter() == null)
		{
			// Create the adapter and set it up with the new list.
			int layoutRes = R.layout.audio_list_row_audio536280;
			RecyclerView.Adapter adapter = 
					new AudioListAdapter( this, 
										  this, 
										  this, 
										  playlist, 
										  layoutRes );
	        recyclerView.setAdapter(adapter);
		}
		else
		{
			AudioListAdapter listAdapter = (AudioListAdapter)recyclerView.getAdapter();
			if (listAdapter != null)
				listAdapter.setPlaylist(playlist);
		}
		
		// The scroll row saved under "listIndex" by saveState is restored; with no saved value the
		// list starts at row 0.
		SharedPreferences preferences = getPreferences( MODE_PRIVATE );
		if (preferences != null)
		{
			int scrollPosition = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
	        	layoutManager.scrollToPosition(scrollPosition);
		}

		if (playlist != null && audioService != null)
		{
			// A requested track is used only once: it is reset whether or not it played. It starts
			// only if the service has no track prepared (stopped or preparing), or is paused on a
			// different list. Without a bound service it is left for onServiceConnected.
			if (autoPlayTrack >= 0)
			{
				// For example, with autoPlayTrack 3 and a stopped service, track 3 starts. With
				// the service paused on this same list, nothing starts, but the request is still
				// cleared.
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if (!audioService.isPrepared() || (audioService.isPaused() && !sameList))
					playIndex(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			{
				// Without a requested track or the first-track flag, nothing is started here.
				if (!playFirstTrack)
					return;
				
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if (!audioService.isPrepared() || (audioService.isPaused() && !sameList))
					playIndex(0);
			}
			playFirstTrack = false;
		}
	}
	
	/**
	 * Moves the current index first so the adapter shows the new selection, then asks the service
	 * to play that index. Nothing plays while the adapter or the service is missing.
	 */
	private void playIndex(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);

		// The item comes from the adapter rather than from the playlist; a null item means the
		// index has no row, and no play request is sent.
		AudioListAdapter listAdapter = (AudioListAdapter)recyclerView.getAdapter();
		AudioItem item = null;
		if (listAdapter != null)
			item = (AudioItem)listAdapter.getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist( playlist );
				audioService.startIndex = 0;
				audioService.setRestartPending(false);
				Intent startPlayingIntent = new Intent(audioService.getPlayAction(), 
													   null,
													   this, 
													   audioService.getClass() );

				startPlayingIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", 
											index);

				// The request is sent through startService, so playback starts even when the
				// binding below is still being set up.
				startService(startPlayingIntent);
				
				// Force the track title view to be looked up again.
				trackTitleView = null;
				
				// Make sure the controls are up-to-date.
				if (!serviceBound)
				{
					// serviceBinding keeps onStart from binding a second time while this bind is
					// in progress; onServiceConnected then refreshes the controls.
					serviceBinding = true;
					// Connect to audio service
					bindService(startPlayingIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshControls();
				}
			}
		}
	}


	/**
	 * Writes the first fully visible row, the player state and the current track to the activity's
	 * own preferences. This runs only when the layout manager exists; a NO_POSITION row is stored
	 * as 0.
	 */
	private void saveState() 
	{
		int index = 0;
		
		if (layoutManager != null)
		{
			index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION)
				index = 0;
			
	        // We need to save the current state.
	        SharedPreferences preferences = getPreferences( MODE_PRIVATE );
	        if (preferences != null)
	        {
	            SharedPreferences.Editor editor = preferences.edit();
	            if (editor != null)
	            {
	            	editor.putInt("listIndex", index);
	            	if (playlist != null)
	            	{
		            	// The player state is stored by enum name, and the current index may be -1
		            	// when no track is selected.
		            	editor.putString("playerState", playlist.playerState.name());
		            	editor.putInt("currentTrack", playlist.getCurrentIndex());
	            	}
	            	// commit writes synchronously, so the values are on disk before onPause
	            	// returns.
	            	editor.commit();
	            }
	        }
		}
	}

	/**
	 * A named preferences file holds the shuffle and repeat modes, apart from the activity-private
	 * preferences that saveState writes.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity", 
									Context.MODE_PRIVATE);
	}
	
    /**
     * The stored name is looked up with OFF as default, so a readable preferences file always
     * yields a mode. The playlist and service fallbacks apply only when the preferences object is
     * null. valueOf throws IllegalArgumentException for an unknown stored name.
     */
    private Playlist.RepeatMode currentRepeatMode()
    {
    	Playlist.RepeatMode repeatMode = null;
    	
    	SharedPreferences prefs = getPrefs();
    	if (prefs != null)
    	{
    		String mode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
    		repeatMode = Playlist.RepeatMode.valueOf(mode);
    	}
    	
    	if (repeatMode == null)
    	{
	    	if (playlist != null)
	    		repeatMode = playlist.repeatMode;
	    	else if (audioService != null)
	    		repeatMode = audioService.getRepeatMode();
	    	else
	    		repeatMode = Playlist.RepeatMode.OFF;
    	}
    	return repeatMode;
    }
    
    /**
     * Works like currentRepeatMode, with SEQUENTIAL as the default and final fallback.
     */
    private Playlist.ShuffleMode currentShuffleMode()
    {
    	Playlist.ShuffleMode shuffleMode = null;
    	
    	SharedPreferences prefs = getPrefs();
    	if (prefs != null)
    	{
    		String mode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
    		shuffleMode = Playlist.ShuffleMode.valueOf(mode);
    	}
    	
    	if (shuffleMode == null)
    	{
	    	if (playlist != null)
	    		shuffleMode = playlist.shuffleMode;
	    	else if (audioService != null)
	    		shuffleMode = audioService.getShuffleMode();
	    	else
	    		shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    	}
    	return shuffleMode;
    }
    
	/**
	 * OFF and any other value show the plain repeat icon with the inactive tint. ONE_TRACK swaps
	 * in the repeat-one icon, and ALL_TRACKS keeps the plain icon; both use the active tint.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (mode)
			{
				case OFF: 
					repeatIndicator.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp) );
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				
				case ONE_TRACK:
					repeatIndicator.setImageDrawable( getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp) );
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable( getResources().getDrawable(R.drawable.ic_repeat_black_24dp) );
					repeatIndicator.setColorFilter( ThemeUtils.getAttrColor(this, R.attr.colorPrimary) );
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				
				default:
					repeatIndicator.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp) );
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
    
    /**
     * Applies the mode to the service, the local playlist, the icon and the preferences, in that
     * order. The preferences write makes later calls to currentRepeatMode return this mode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
		if (audioService != null)
			audioService.setRepeatMode(mode);
    	
    	if (playlist != null)
    		playlist.repeatMode = mode;
    	
    	updateRepeatIcon(mode);

    	SharedPreferences prefs = getPrefs();
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	
    	// A null or empty message skips the toast; the options-menu items pass null for this
    	// reason.
    	if (message != null && message.length() > 0)
    		showToast( message );
    }
    
    /**
     * SHUFFLE only changes the tint and keeps the current drawable; the other cases also reset the
     * drawable to the shuffle icon.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode)
	{
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
		{
			switch (mode)
			{
				case SEQUENTIAL: 
					shuffleButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp) );
					shuffleButton.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
					break;
				
				case SHUFFLE:
					shuffleButton.setColorFilter( activeColor, PorterDuff.Mode.SRC_IN );
					break;
				
				default:
					shuffleButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp) );
					shuffleButton.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN );
					break;
			}
		}
	}
    
    /**
     * Sets the mode on the local playlist and shuffles it right away when switching to SHUFFLE. It
     * then does the same for the service's playlist, stores the mode and updates the icon.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
    	if (playlist != null)
    	{
    		playlist.shuffleMode = mode;
    		if (mode == Playlist.ShuffleMode.SHUFFLE)
    			playlist.shuffle();
    	}
    	
    	Playlist svcPlaylist = null;
		if (audioService != null)
			svcPlaylist = audioService.getPlaylist();
		
		if (svcPlaylist != null)
		{
			svcPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				// When there is no local playlist, the service's list counts as different and is
				// shuffled.
				boolean playlistsDiffer = true;
				if (playlist != null)
				{
					// Only shuffle the service's playlist when its 
					// content differs from this activity's playlist.
					playlistsDiffer = !svcPlaylist.matches(playlist);
				}
				if (playlistsDiffer)
					svcPlaylist.shuffle();
			}
		}

    	updateShuffleIcon(mode);

    	SharedPreferences prefs = getPrefs();
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0)
    		showToast( message );
    }
    
    /**
     * One Toast is reused, so quick mode changes replace its text instead of queuing several
     * messages.
     */
    private void showToast(String message)
    {
    	if (message != null && message.length() > 0)
    	{
    		if (toast == null)
    	    	toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
        	if (toast != null)
        	{
        		toast.setText(message);
        		toast.show();
        	}
    	}
    }
    
    /**
     * True only with a service, a local playlist, and the service holding a list that isSameAs
     * reports as this one.
     */
    private boolean isPlayingThisPlaylist()
    {
    	boolean result = true;
    	if (audioService == null ||			// No player service?
    		playlist == null ||				// No player playlist?
    		!playlist.isSameAs( audioService.getPlaylist() ))
    	{
    		result = false;
    	}
    	return result;
    }
    
    /**
     * False without a bound cache service or with an empty path; otherwise it checks whether the
     * cache path exists on disk.
     */
    private boolean hasCachedFile(String path)
    {
    	return audioCacheService != null && 
    		   path != null && 
    		   path.length() > 0 && 
    		   new File( audioCacheService.getCachedPath( path ) ).exists();
    }
    
    /**
     * Installs a freshly loaded list into the service while keeping the track that is playing.
     * When the service's list differs from the activity's but is the same list as the loaded one,
     * the current index is carried over; the player state is copied, and the loaded list replaces
     * the service's.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist)
    {
		if (audioService != null && loadedPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
                Playlist.normalize();
                // Callers pass the activity's own playlist as loadedPlaylist, so this compares the
                // service's list with the newly loaded one.
                if (!servicePlaylist.isEqual(playlist))
                {
                	// A service playing some other list is left untouched; the method returns
                	// without installing anything.
                	if (!servicePlaylist.isSameAs(loadedPlaylist))
                		return;
                	
            		// See if the item is at the currentIndex of the
            		// playlist being played.
            		int newIndex = servicePlaylist.getCurrentIndex();
            		// The service list's current index is trusted only if the item there is the
            		// track the service is playing; otherwise the playing item is searched in the
            		// loaded list, first by item and then by URL.
            		if (newIndex == -1 ||
            			!AudioItem.areSameTrack(servicePlaylist.getItem(newIndex), 
				                		  	   audioService.getCurrentItem()))
            		{
            			// Try to find the current item in the loaded
            			// playlist.
            			AudioItem item = audioService.getCurrentItem();
            			if (item != null)
            			{
	                    	newIndex = loadedPlaylist.indexOf(item);
	                        if (newIndex == -1)
	                            newIndex = loadedPlaylist.indexOfUrl(item.url);
            			}
            			else
            				newIndex = -1;
            		}
            		// A failed search gives -1, which is not a valid index, so the loaded list
            		// keeps its own current index.
            		if (loadedPlaylist.isValidIndex(newIndex))
            			loadedPlaylist.setCurrentIndex(newIndex);
                }
                loadedPlaylist.playerState = audioService.getPlayerState();
			}
			// A service with no playlist also receives the loaded list, without any index
			// matching.
			audioService.setPlaylist( loadedPlaylist );
			audioService.startIndex = 0;
		}
    }
    
	/**
	 * Reconciles the cache service's records with the files on disk and with playback, on a
	 * background thread. doInBackground returns whether any record changed, and onPostExecute
	 * redraws the rows only in that case.
	 */
	private class CacheSyncTask extends AsyncTask
	{
		Audio536280 activity;
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null)
            {
            	// Both preferences are read once per run, so a change made during the scan applies
            	// to the next run.
            	boolean keepCachedFiles = CachePreferences.isKeepCached();
            	boolean autoDownload = CachePreferences.isAutoDownload();
            	
	            if (activity.audioService != null)
		        {
	            	boolean isPlayingPlaylist = activity.playlist.isSameAs( activity.audioService.getPlaylist() );
	            	// The playing item is considered only when the service plays this list;
	            	// otherwise AudioItem.empty() stands in for it.
	            	AudioItem info = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
	            	int count = activity.playlist.size();
	            	// The loop also stops as soon as the task is cancelled, as onStop does.
	            	for (int index = 0; index < count && !isCancelled(); ++index)
	            	{
	                    AudioItem item = activity.playlist.getItem(index);
	                    if (item == null)
	                    	continue;
	                    
	                    String uri = item.url;
	                    boolean isCurrentTrack = item.isSameTrack(info);
	                    
	                    // Check to see if we have a stored entry in the cache database
	                    if (activity.audioCacheService.isDownloaded(uri))
	                    {
	                    	CacheItem cacheItem = activity.audioCacheService.getCacheItem( uri );
	                    	// A pinned entry stays pinned only while keeping is enabled and its
	                    	// file still exists; otherwise the pin is removed.
	                    	if (cacheItem.pinned)
	                    	{
		                        if (!(keepCachedFiles && activity.hasCachedFile(cacheItem.filename)))
		                        {
		                        	activity.audioCacheService.setItemFlag(uri, false);
		                        	changed = true;
		                        }
	                    	}
	                    	else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
	                    	{
	                            // A downloaded entry is pinned when keeping is on and its file
	                            // exists; otherwise its state drops to NONE.
	                            if (keepCachedFiles && activity.hasCachedFile(cacheItem.filename))
	                        		activity.audioCacheService.setItemFlag(uri, true);
	                            else
	                            	activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                        		changed = true;
	                    	}
	                    	
	                    	// itemState comes from the record read before the updates above, so
	                    	// the checks below see the state as it was at the start of this item.
	                    	CacheItem.CacheState itemState = cacheItem.state;
	                        
	                        // Queued remote, non-live items are queued again when auto-download is
	                        // on.
	                        if (autoDownload &&
		                        itemState == CacheItem.CacheState.QUEUED)
	                        {
		                        if (item.isRemote() && !item.source.isLive())
		                            activity.audioCacheService.queueDownload(item.url);
	                        }
	                        else if ((itemState == CacheItem.CacheState.PLAYING || 
	                        		  itemState == CacheItem.CacheState.STREAMING) && 
	                        		 !(isPlayingPlaylist && isCurrentTrack))
	                        {
	                        	// Only the track played by AudioService may 
	                        	// claim to be playing or streaming.
	                            activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                        		// A PLAYING or STREAMING state on any track other than the
                        		// service's current one is reset to STOPPED.
                        		changed = true;
	                        }
	                    }
	                    
	                    // The service's track gets STREAMING or PLAYING while playing and PAUSED
	                    // while paused; a stopped service leaves its state as it is.
	                    if (isPlayingPlaylist && isCurrentTrack)
	                    {
	                        if (activity.audioService.isPlaying())
	                        {
	                        	if (activity.audioService.isStreaming())
	                        		activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
	                        	else
	                        		activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
	                    		changed = true;
	                        }
	                        else if (activity.audioService.isPaused())
	                        {
	                    		activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
	                    		changed = true;
	                        }
	                    }
	            	}
		        }
	            else
	            {
	            	// Without a service, only the pin flags are reconciled; entries that need no
	            	// change are skipped with continue so that they do not set changed.
	            	int count = activity.playlist.size();
	            	for (int index = 0; index < count && !isCancelled(); ++index)
	            	{
	                    AudioItem item = activity.playlist.getItem(index);
	                    if (item == null)
	                    	continue;
	                    
	                    String uri = item.url;

	                    // Check to see if we have a stored entry in the cache database
	                    if (activity.audioCacheService.isDownloaded(uri))
	                    {
	                    	CacheItem cacheItem = activity.audioCacheService.getCacheItem( uri );
	                    	if (cacheItem.pinned)
	                    	{
	                    		if (keepCachedFiles && activity.hasCachedFile(cacheItem.filename))
	                    			continue;
	                    		activity.audioCacheService.setItemFlag(uri, false);
	                    	}
	                    	else
	                    	{
	                    		if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
	                    			continue;
                                if (keepCachedFiles && activity.hasCachedFile(cacheItem.filename))
	                        		activity.audioCacheService.setItemFlag(uri, true);
                                else
                                	activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
	                    	}
	                    	changed = true;
	                    }
	            	}
	            }
            }
            
            else if (activity.playlist != null)
            {
            	AudioCacheService service = activity.audioCacheService;
            }
			
			// The result is boxed because the task's generic types are raw Objects; onPostExecute
			// casts it back.
			return new Boolean(changed);
		}
		
		@Override
		protected void onCancelled()
		{
			
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			// A cancelled task or an unchanged scan leaves the list as it is.
			if (!isCancelled() && changed && activity.recyclerView != null)
			{
		        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
		        if (adapter != null)
	        		adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Reads the preferred player type, binds AudioService with a START intent unless it is bound
	 * or binding, and registers the three local receivers. refreshControls runs before binding
	 * completes, so the controls show the no-track state until onServiceConnected refreshes them.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();

		// Get the preferred playerType
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound) 
		{
			if (!serviceBinding) 
			{
				serviceBinding = true;
				// Connect to audio service
				Intent startPlayingIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START", 
													   null,
													   this, 
													   AudioService.class );
				startPlayingIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
				bindService(startPlayingIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		// Each receiver field is null only while unregistered, which stops a second onStart from
		// registering a receiver twice.
		if (audioServiceReceiver == null)
		{
			IntentFilter statusIntentFilter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcast.registerReceiver(audioServiceReceiver, 
										statusIntentFilter);
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter statusIntentFilter = 
					new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = 
					new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				localBroadcast.registerReceiver(setRingtoneReceiver, 
										statusIntentFilter);
		}
		
		// The playlist receiver must be in place before a LOAD or EXPAND reply arrives; onCreate
		// may already have sent one.
		if (playlistManagerReceiver == null)
		{
			IntentFilter statusIntentFilter = 
					new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_LOADED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_SAVED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			statusIntentFilter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.ERROR");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = 
					new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				localBroadcast.registerReceiver(playlistManagerReceiver, 
										statusIntentFilter);
		}

		refreshControls();
	}
	
	/**
	 * Blinking is used while playback is paused; the blinker's runnable hides and shows the
	 * current-time view in turn.
	 */
	private void startBlink()
	{
		if (blinker != null)
			blinker.start();
	}
	
	/**
	 * The time view is made visible again because the blinker may have stopped it while hidden.
	 * Nothing happens before the view has been looked up.
	 */
	private void stopBlink()
	{
		if (blinker != null && currentTimeView != null)
		{
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Saves the scroll row and track state on every pause, then clears configChanging, which
	 * onRetainCustomNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		saveState();
		
		configChanging = false;
	}

	/**
	 * Releases everything onStart acquired: the playlist is saved, the cache task cancelled, the
	 * service unbound and the receivers unregistered. Cached views are dropped so that the next
	 * onStart looks them up again.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();

		// The save is skipped while the manager is still saving or expanding, so it cannot overlap
		// with that work.
		if (playlistExpandable &&
			!Audio536280_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Both binding flags are reset so that the next onStart binds again.
		if (serviceBound) 
		{
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver != null)
		{
			localBroadcast.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			localBroadcast.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			localBroadcast.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopRefresh();
		// The blinker is started again by onServiceConnected after the next onStart binds.
		stopBlink();
	}

	@Override
	protected void onUserLeaveHint() 
	{
	}

	/**
	 * Writes the keys that onCreate reads back. The dialog's scroll offset is captured only while
	 * the info dialog is showing and its scroll view can be found.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    if (pendingTrackItem != null)
	    	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
	    outState.putString("LastBad7Html", lastBadStreamUrl);
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if (showingTrackInfo && trackInfoView != null)
	    {
	    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null)
	    	{
	    		trackInfoScrollY = scrollView.getScrollY();
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    	}
	    }
	    outState.putString("TrackInfoTitle", trackInfoTitle);
	    outState.putString("TrackInfoAlbum", trackInfoAlbum);
	    outState.putString("TrackInfoArtist", trackInfoArtist);
	    outState.putString("TrackInfoYear", trackInfoYear);
	    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    outState.putString("TrackInfoDescription", trackInfoDescription);
	    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
	    outState.putBoolean("NeedRefreshAction", needRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
	    super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Marks that the activity is being kept across a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() 
	{
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Inflates the options menu. The share item is forced into the toolbar with an icon, or
	 * removed when sharing is off, and the refresh item is kept only for expandable lists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
    	if (showShareAction)
    	{
    	    MenuItem item = menu.findItem(R.id.share);
    	    if (item != null)
    	    {
    	    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	    if (item != null)
	    	    {
	    	    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	    	item.setIcon(R.drawable.ic_share_black_24dp);
	    	    }
    	    }
    	}
    	else
    	{
    		menu.removeItem(R.id.share);
    	}
    	
		// A progress request made before the menu existed, from onCreate or expandPlaylist, is
		// started here once refreshItem is known.
		if (needRefreshAction)
		{
        	refreshItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady)
	        	startRefresh();
		}
		else
	    {
        	refreshItem = null;
			menu.removeItem(R.id.refresh);
	    }
		
		// The base class's three-argument overload finishes the menu.
		return super.onCreateOptionsMenu(menuInflater,
										 menu,
										 false);
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * opens. Any repeat mode other than ONE_TRACK or ALL_TRACKS checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null)
			{
				MenuItem checkedItem = subMenu.findItem(currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL 
														? R.id.shuffle_mode_off 
														: R.id.shuffle_mode_on);
				if (checkedItem != null)
					checkedItem.setChecked(true);
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null)
			{
				Playlist.RepeatMode mode = currentRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch (mode)
				{
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
						
					default:
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null)
					checkedItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Expands the refresh item's action view while it exists. Before the menu is built, the
	 * request is only recorded in startProgressWhenReady.
	 */
	private void startRefresh()
	{
		boolean startProgress = false;
        if (refreshItem != null)
        {
    	    // Start the animation
            MenuItemCompat.expandActionView(refreshItem);
        }
        else
        	startProgress = true;
        startProgressWhenReady = startProgress;
	}

	/**
	 * Collapses the action view and clears any recorded request, so a later onCreateOptionsMenu
	 * does not restart the progress.
	 */
	private void stopRefresh()
	{
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        startProgressWhenReady = false;
	}

	/**
	 * Handles the options menu. Items this switch handles return true; the others go to the base
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	boolean handled = false;
    	
		switch (item.getItemId()) 
		{			
			// The scroll row is saved before the list is rebuilt, so refreshList can restore it
			// after PLAYLIST_EXPANDED.
			case R.id.refresh:
			{
				handled = true;
				saveState();
				expandPlaylist();
				
                String event = eventName();
                String name = getActivityTitleForAnalytics();
                break;
            }
			
            // This item shows the no-current-track toast every time.
            case R.id.goto_current_track:
			{
            	handled = true;
        		Toast.makeText( this, 
            					R.string.no_current_track, 
            					Toast.LENGTH_LONG).show();
            	break;
            }
			
			// Share prefers what the service reports: its title, unless it is no_track, plus the
			// stream URL. Without a prepared service it describes the local current item; an empty
			// result falls back to the app name.
			case R.id.share:
			{
				handled = true;
				
				String trackInfo = "";
				
				if (audioService != null && audioService.isPrepared())
				{
					String nowPlaying = audioService.getTrackTitle();
					if (nowPlaying != null && nowPlaying.length() > 0 && 
						!nowPlaying.equals( getString(R.string.no_track)))
					{
						trackInfo = getString(R.string.listening_to, nowPlaying);
					}
					
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasStreamUrl())
					{
						if (trackInfo.length() > 0)
							trackInfo += " ";
						trackInfo += currentItem.url;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					trackInfo = listeningText(playlist.getCurrentItem());
				}
				
				if (trackInfo.length() == 0)
					trackInfo = getString(R.string.listening_to, AppInfo.getName(this, appNameId));
				
		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo );
		        startActivity(shareIntent);
				
				break;
			}

			// The shuffle items leave handled false, so after the mode is set they also reach the
			// base class.
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			// Repeat items apply only when a playlist exists; without one they go to the base
			// class as unhandled.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.stop:
			{
				handled = true;
				if (audioService != null)
				{
					Intent stopIntent = 
							new Intent( audioService.getStopAction(), 
									    null,
									    this, 
									    audioService.getClass() );
					startService(stopIntent);
				}
				break;
			}
		}
		
		if (handled == false)
		    return super.onOptionsItemSelected(item);
		else
		    return true;
	}

	/**
	 * Applies AudioService status broadcasts to the controls. Every broadcast is ignored unless
	 * the service is playing this activity's list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			boolean playingThisPlaylist = isPlayingThisPlaylist();
			if (!playingThisPlaylist)
				return;

			if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
				intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
				// The state arrives as an enum name; valueOf throws for a missing or unknown name.
				switch (AudioService.PlayerState.valueOf(stateName))
				{
					// While preparing, the pause button already shows and the time resets, so a
					// tap cannot queue a second play.
					case Preparing:
						if (audioService != null)
							setTrackTitle( audioService.getTrackTitle() );
						updatePlayButtons(true);
						stopBlink();
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;
						
					// On stop, the title is blanked unless it already reads no_track, so that text
					// is kept.
					case Stopped:
						resetProgress();
						updatePlayButtons(false);
						stopBlink();
						if (statusText != null && 
							!statusText.equals( getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;
						
					// refreshControls reloads the duration and restarts the once-a-second updater
					// for the new playback.
					case Playing:
						refreshControls();
						updatePlayButtons(true);
						stopBlink();
						break;
						
					case Paused:
						updatePlayButtons(false);
						startBlink();
						break;
						
					default:
						break;
				}
				
				// Rows are redrawn after each state change so the current row's indicators match
				// the player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
			}
			
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates move the bar and label only once the seek bar has been looked
				// up.
				if (seekBar != null)
				{
					int seekPosition = 
							intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 
											   0);
					seekBar.setProgress(seekPosition);
					setCurrentTime( TimeFormat.format(seekPosition) );
				}
			}
			
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// An empty now-playing text shows no_track. A real text received while stopped is
				// blanked, unless the title already reads no_track.
				String titleText = 
						intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");
				if (titleText == null || titleText.length() == 0)
					titleText = getString(R.string.no_track);
				else
				{
					if (audioService != null && 
						audioService.getPlayerState() == AudioService.PlayerState.Stopped &&
						statusText != null && 
						!statusText.equals( getString(R.string.no_track)))
					{
						titleText = "";
					}
				}
				setTrackTitle(titleText);
			}
			
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action))
			{
				// An error message replaces the title text; a null message leaves the title as it
				// is.
				String titleText = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
				if (titleText != null)
					setTrackTitle(titleText);
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET".equals(action))
			{}
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR".equals(action))
			{}
		}
	}
	private SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Turns the manager's broadcasts into playlist changes. LOADED and EXPANDED adopt the
	 * manager's current playlist, NOT_LOADED triggers expansion, and only ERROR_EXPANDING needs a
	 * reaction among the errors.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Decided before the playlist field is replaced, so it compares against the old
				// list. A service with no list counts as playing this one, and audioService is
				// non-null whenever the flag ends up true.
				boolean playingThisList = true;
				if (audioService == null || 
					(audioService.getPlaylist() != null && 
					 !audioService.getPlaylist().isSameAs(playlist)))
				{
					playingThisList = false;
				}
				// The saved modes are reapplied to the loaded list, because the file may hold
				// other values.
				Playlist.RepeatMode repeatMode = currentRepeatMode();
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist currentPlaylist = Audio536280_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null)
				{
					playlist = currentPlaylist;
					playlist.repeatMode = repeatMode;	// Always use the current repeat mode
					playlist.shuffleMode = shuffleMode;
					
					// Done before refreshList so that the service keeps its playing track when the
					// list it plays is swapped.
					syncServicePlaylist(playlist);

					refreshList();
					updateShuffleIcon( currentShuffleMode() );
			    	updateRepeatIcon( currentRepeatMode() );

					// The adopted list is saved back to the file right away, with the modes just
					// applied.
					savePlaylist();

					if (playingThisList)
					{
						audioService.setPlaylist( playlist );
						audioService.startIndex = 0;
					}

					// Controls are refreshed after the service holds the new list, so the position
					// and title come from the right list.
					refreshControls();
					
					if (audioService != null && isPlayingThisPlaylist())
					{
						if (audioService.getPlayerState() == AudioService.PlayerState.Paused)
						{
							// Blink the time view while playback is paused.
							startBlink();
						}
					}
				}
			}
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Nothing was loaded, which covers a missing or too-old file, so the list is
				// expanded from resources, which also saves it afterwards.
				expandPlaylist();
			}
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same adoption as LOADED, without the extra save (the EXPAND request already
				// asked for one) and without the blink check. Progress stops even when the manager
				// has no playlist.
				boolean playingThisList = true;
				if (audioService == null || 
					(audioService.getPlaylist() != null && 
					 !audioService.getPlaylist().isSameAs(playlist)))
				{
					playingThisList = false;
				}
				Playlist.RepeatMode repeatMode = currentRepeatMode();
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist currentPlaylist = Audio536280_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null)
				{
					playlist = currentPlaylist;
					playlist.repeatMode = repeatMode;	// Always use the current repeat mode
					playlist.shuffleMode = shuffleMode;
					
					syncServicePlaylist(playlist);

					refreshList();

					updateShuffleIcon( currentShuffleMode() );
			    	updateRepeatIcon( currentRepeatMode() );

					if (playingThisList)
					{
						audioService.setPlaylist( playlist );
						audioService.startIndex = 0;
					}
				}
				stopRefresh();
			}
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// The status arrives as an enum name; valueOf throws for an unknown name.
				String statusString = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusString); 
					switch (status)
					{
						case ERROR_SAVING:
						case ERROR_LOADING:
							break;
						
						// Only an expansion failure stops the refresh progress; saving and loading
						// errors change nothing on screen.
						case ERROR_EXPANDING:
							stopRefresh();
							break;

						default:
							break;
					}
				}
			}
		}
	}
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Stages the current playlist statically in the manager, then sends SAVE with the file name; a
	 * null playlist is staged as it is.
	 */
	private void savePlaylist()
	{
		Intent managePlaylistIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.action.SAVE",
												  null,
									    		  Audio536280.this, 
											      Audio536280_PlaylistManager.class);
		managePlaylistIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", 
									  "Audio536280_playlist.json");
		
		Audio536280_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managePlaylistIntent);
	}
	
	/**
	 * Builds the two managed dialogs. The info dialog's view is kept in trackInfoView, because
	 * onPrepareDialog fills it and onSaveInstanceState reads its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    switch (id) 
	    {
	        case DialogType.TRACK_INFO:
	        	// Closing with OK or by cancelling clears showingTrackInfo, so a recreated
	        	// activity does not reopen the dialog.
	        	LayoutInflater factory = LayoutInflater.from(this);
	        	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        	return new AlertDialog.Builder(this)
				    					.setCancelable(true)
					            		.setView(trackInfoView)
					            		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					            		{
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) 
											{
												showingTrackInfo = false;
											}
					            		})
					            		.setOnCancelListener(new DialogInterface.OnCancelListener()
					            		{
											@Override
											public void onCancel(
													DialogInterface dialog) 
											{
												showingTrackInfo = false;
											}
					            		})
					            		.create();

	        // The progress dialog stays up while the metadata task runs; showTrackInfo or an error
	        // runnable removes it.
	        case DialogType.GETTING_TRACK_INFO:
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage( getString(R.string.getting_track_info) );
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						// Cancelling stops the running task and removes the dialog, so the next
						// showDialog builds a fresh one. With no task running, the cancel does
						// nothing here.
						if (metadataTask != null)
						{
							metadataTask.cancel(true);
							metadataTask = null;
							pendingTrackItem = null;
							removeDialog(DialogType.GETTING_TRACK_INFO);
						}
					}
				});
				return dialog;
	        
	        default:
	            return super.onCreateDialog(id);
	    }
	}

	/**
	 * Fills the info dialog from the trackInfo fields, or starts the metadata fetch for the
	 * progress dialog. Both run on each showDialog, including the automatic reshow after
	 * recreation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
	    super.onPrepareDialog(id, dialog);
	    
	    if (id == DialogType.TRACK_INFO)
		{
	    	// Each section (artist, album, year, status, description) hides its heading, rule and
	    	// text when its value is empty. showTrackInfo sets artist, album and year to "", so
	    	// those stay hidden on that path.
	    	if (showingTrackInfo && trackInfoView != null)
	    	{
	    		TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	    		if (textView != null)
	    		{
	    			String titleText = trackInfoTitle;
	    			if (titleText == null || titleText.length() == 0)
	    				titleText = getString(R.string.track_has_no_title);
	    			textView.setText(titleText);
	    		}
	    		
	    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	    		View artistListing = trackInfoView.findViewById(R.id.artist_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	    		if (trackInfoArtist == null || trackInfoArtist.length() == 0)
	    		{
		    		if (artistHeading != null)
		    			artistHeading.setVisibility(View.GONE);
		    		if (artistListing != null)
		    			artistListing.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
	    		}
	    		else
	    		{
		    		if (artistHeading != null)
		    			artistHeading.setVisibility(View.VISIBLE);
		    		if (artistListing != null)
		    			artistListing.setVisibility(View.VISIBLE);
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoArtist);
		    			textView.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		
	    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	    		View albumListing = trackInfoView.findViewById(R.id.album_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.album_text);
	    		if (trackInfoAlbum == null || trackInfoAlbum.length() == 0)
	    		{
		    		if (albumHeading != null)
		    			albumHeading.setVisibility(View.GONE);
		    		if (albumListing != null)
		    			albumListing.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
	    		}
	    		else
	    		{
		    		if (albumHeading != null)
		    			albumHeading.setVisibility(View.VISIBLE);
		    		if (albumListing != null)
		    			albumListing.setVisibility(View.VISIBLE);
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoAlbum);
		    			textView.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		
	    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	    		View yearListing = trackInfoView.findViewById(R.id.year_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.year_text);
	    		if (trackInfoYear == null || trackInfoYear.length() == 0)
	    		{
		    		if (yearHeading != null)
		    			yearHeading.setVisibility(View.GONE);
		    		if (yearListing != null)
		    			yearListing.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
	    		}
	    		else
	    		{
		    		if (yearHeading != null)
		    			yearHeading.setVisibility(View.VISIBLE);
		    		if (yearListing != null)
		    			yearListing.setVisibility(View.VISIBLE);
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoYear);
		    			textView.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		
	    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		View shoutcastListing = trackInfoView.findViewById(R.id.shoutcast_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    		if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0)
	    		{
		    		if (shoutcastHeading != null)
		    			shoutcastHeading.setVisibility(View.GONE);
		    		if (shoutcastListing != null)
		    			shoutcastListing.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
	    		}
	    		else
	    		{
		    		if (shoutcastHeading != null)
		    			shoutcastHeading.setVisibility(View.VISIBLE);
		    		if (shoutcastListing != null)
		    			shoutcastListing.setVisibility(View.VISIBLE);
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoShoutcast);
		    			textView.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		
	    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	    		View descriptionListing = trackInfoView.findViewById(R.id.description_line);
	    		textView = (TextView)trackInfoView.findViewById(R.id.description_text);
	    		if (trackInfoDescription == null || trackInfoDescription.length() == 0)
	    		{
		    		if (descriptionHeading != null)
		    			descriptionHeading.setVisibility(View.GONE);
		    		if (descriptionListing != null)
		    			descriptionListing.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
	    		}
	    		else
	    		{
		    		if (descriptionHeading != null)
		    			descriptionHeading.setVisibility(View.VISIBLE);
		    		if (descriptionListing != null)
		    			descriptionListing.setVisibility(View.VISIBLE);
		    		if (textView != null)
		    		{
		    			textView.setText(trackInfoDescription);
		    			textView.setVisibility(View.VISIBLE);
		    			// The scroll position is restored in a posted runnable, because before
		    			// layout the scroll view has no content height to scroll within.
		    			ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				    	if (scrollView != null)
				    	{
				    		scrollView.post(new Runnable() 
				    						{
									            @Override
									            public void run() 
									            {
									            	scrollView.scrollTo(0, trackInfoScrollY);
									            }
				    						});
				    	}
		    		}
	    		}
	    	}
		}
	    
	    else if (id == DialogType.GETTING_TRACK_INFO)
	    {
	    	// Create a new metadata task. 
	    	final AudioItem item = pendingTrackItem;
	    	// A null pending item means there is nothing to fetch, and the progress dialog is
	    	// closed through the handler.
	    	if (item != null)
	    	{
		    	boolean isLiveStream = item.source.isLive();
		    	// Live streams fetch their status page, while files and assets have their tags
		    	// read by metadata tasks.
		    	if (isLiveStream)
		    	{
		    		String url = item.url;
		    		// A uri whose last response was not Shoutcast (lastBadStreamUrl) is not downloaded
		    		// again; basic info is shown instead.
		    		if (differsFromLastBadUrl(url))
		    		{
		    			// The item is stored again so it is saved with the instance state while
		    			// the download runs.
		    			pendingTrackItem = item;
		    			StreamInfoCallback metadataCallback = new StreamInfoCallback(this, item);
		    			DownloadCallbacks downloadTask = new DownloadCallbacks(metadataCallback);
		    			metadataTask = downloadTask;
		    			downloadTask.execute(new String[] {url});
		    		}			    	
			    	else
			    		showTrackInfo( item, ShoutcastInfo.empty() );
		    	}
		    	else
		    	{
		    		pendingTrackItem = item;
		    		FileInfoCallback metadataCallback = new FileInfoCallback(this, item);
		    		
		    		// Assets are opened as file descriptors; the playlist's folder, when set, is
		    		// put in front of the item path.
		    		if (item.isAsset())
		    		{
		    			// Asset 
		    			AssetMetadataTask assetMetadataTask = new AssetMetadataTask(metadataCallback);
		    			metadataTask = assetMetadataTask;
				        try
				        {
				        	String fileUri = item.url;
				        	// For example, folder "music" and url "a.mp3" open "music/a.mp3"; an
				        	// empty or null folder opens "a.mp3".
				        	String assetFolder = playlist != null ? playlist.folder : null; 
					        if (assetFolder != null && !"".equals(assetFolder))
					        	fileUri = assetFolder + "/" + fileUri;
				            AssetFileDescriptor afd = getAssets().openFd( fileUri );
				            assetMetadataTask.execute(new AssetFileDescriptor[] {afd});
				        }
				        catch (IOException e) 
				        {
				            // On a failed open, the pending state is cleared and an error runnable
				            // closes the progress dialog and shows a toast.
				            e.printStackTrace();
				            
				            // Clean up the task/item
					    	metadataTask = null;
							pendingTrackItem = null;
							if (handler != null)
				            	handler.post(new ErrorInfoRunnable(Audio536280.this, item));
				        }
		    		}
		    		else
		    		{
		    			// File
		    			FileMetadataTask fileMetadataTask = new FileMetadataTask(metadataCallback);
		    			// Plain files pass their URL string directly to the file metadata task.
		    			metadataTask = fileMetadataTask;
		    			fileMetadataTask.execute(new String[] {item.url});
		    		}
		    	}
	    	}
	    	else
	    	{
	    	    if (handler != null)
	    	    	handler.post(new ProgressCloseRunnable(Audio536280.this));
	    	}
	    }
	}
	
	/**
	 * False for a null URL; otherwise true unless the URL equals the last stream whose status page
	 * did not parse. For example, with lastBadStreamUrl null, any non-null URL gives true.
	 */
	private boolean differsFromLastBadUrl(String url)
	{
		boolean result = false;
		if (url != null)
			if (!url.equals(lastBadStreamUrl))
				result = true;
		return result;
	}
	
	/**
	 * Receives the stream status download and shows the info dialog. References are cleared after
	 * one callback, so a finished download holds no reference to the activity.
	 */
	public class StreamInfoCallback implements DownloadCallbacks.DownloadCallbackListener
	{
		Audio536280 activity;
		AudioItem item;
		
		public StreamInfoCallback(Audio536280 activity,
								  AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}
		
		@Override
		public void onDownloadComplete(String url, 
							           String html)
		{
			// The check compares by reference with ShoutcastInfo.empty(), so it depends on
			// parseHtml returning that same instance when nothing was found.
			ShoutcastInfo info = ShoutcastInfo.parseHtml(html);
			// A Shoutcast status page is parsed into listener statistics. A non-Shoutcast
			// response records the uri, so differsFromLastBadUrl skips it next time, and shows basic info.
			if (info != ShoutcastInfo.empty())
			{				
				if (activity != null)
					activity.showTrackInfo(item, 
										   info);
			}
			else
			{
				// Recording the URL makes differsFromLastBadUrl return false for it, so the next
				// request shows basic info without a download.
				activity.lastBadStreamUrl = item.url;
				activity.showTrackInfo(item, ShoutcastInfo.empty());
			}
			activity = null;
			item = null;
		}

		@Override
		public void onDownloadFailed(String url)
		{
			// An unreachable status page shows basic info, as for a non-Shoutcast response.
			if (activity != null)
				activity.showTrackInfo(item, ShoutcastInfo.empty());
			activity = null;
			item = null;
		}
	}

	/**
	 * Receives tag metadata for a file or asset. Found metadata opens the dialog with no status
	 * info; missing metadata clears the pending fetch and posts an error toast.
	 */
	public class FileInfoCallback implements AssetMetadataTask.OnGetAssetMetadataListener
	{
		Audio536280 activity;
		AudioItem item;
		
		public FileInfoCallback(Audio536280 activity,
								AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}
		
		@Override
		public void onGetAssetMetadata(AssetFileDescriptor afd, AudioInfo info)
		{
			if (info != null)
			{
				if (activity != null)
					activity.showTrackInfo(item, null);
			}
			else
			{
				// The error path runs only while a fetch is still pending; if it was cancelled
				// meanwhile, nothing is shown.
				AudioItem pendingItem = activity.pendingTrackItem;
				if (pendingItem != null)
				{
			    	activity.metadataTask = null;
					activity.pendingTrackItem = null;
					if (activity.handler != null)
		            	activity.handler.post( new ErrorInfoRunnable(activity, 
		            														  pendingItem) );
				}
			}
			activity = null;
			item = null;
		}
	}
	
	/**
	 * A running metadata task is cancelled and references are dropped before the base teardown, so
	 * a late callback finds no pending item.
	 */
	@Override
	protected void onDestroy() 
	{
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		
		super.onDestroy();
	}

	/**
	 * Clears the pending fetch, then, on the main thread, swaps the progress dialog for the info
	 * dialog filled from the item and the optional status info. With no handler, nothing is shown.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		metadataTask = null;
		pendingTrackItem = null;
		if (handler != null)
		{
			// The handler was created on the main thread with the activity, so dialog calls from
			// download callbacks run there.
			handler.post(	new Runnable()
							{
								@Override
								public void run()
								{
					                removeDialog(DialogType.GETTING_TRACK_INFO);

					                // Set up the Strings
									String separator = System.getProperty("line.separator");

									String shoutcastGroup = "";
				            		// For example, title "Radio" with stream title "Song" gives
				            		// "Radio", two line separators, then "Song"; without status
				            		// info the title is the item's title alone.
				            		if (info != null && info != ShoutcastInfo.empty())
				            		{
					            		trackInfoTitle = 
					            				item.title;
					            		if (info.getStreamTitle().length() > 0) 
					            		{
					            			trackInfoTitle += 
					            					separator + separator + 
                        							info.getStreamTitle();
                    					}
					            		
					            		// The status block has five lines: online or offline
					            		// status, current and unique listeners, peak, maximum and
					            		// bitrate, joined by the platform line separator.
					            		shoutcastGroup = 
					            				(info.onlineFlag != 0 ? 
				            						getString(R.string.metadata_status_online) : 
				            						getString(R.string.metadata_status_offline)) 
				            						+ 
				            							separator 
				            						+ 
				            						getString(R.string.metadata_current_listeners, 
				            								  info.currentListeners, 
				            								  info.uniqueListeners) 
				            						+ 
				            							separator 
				            						+ 
				            						getString(R.string.metadata_peak_listeners, 
				            								  info.peakListeners) 
				            						+ 
				            							separator 
				            						+ 
				            						getString(R.string.metadata_max_listeners, 
				            								  info.maxListeners) 
				            						+ 
				            							separator 
				            						+ 
				            						getString(R.string.metadata_bitrate, 
				            								  info.bitrate);
				            		}
				            		else
				            			trackInfoTitle = item.title;
				            		// These fields persist through onSaveInstanceState, so the
				            		// filled dialog survives recreation.
				            		trackInfoShoutcast = shoutcastGroup;
				            		trackInfoArtist = "";
				            		trackInfoAlbum = "";
				            		trackInfoYear = "";
				            		trackInfoDescription = item.description;
				            		trackInfoScrollY = 0;

				                    // Display the dialog
				            		showingTrackInfo = true;
				                    showDialog(DialogType.TRACK_INFO);
									
									differsFromLastBadUrl(item.url);
								}
							});
		}
	}

	
	//========================================================================
	//
	// ***** ServiceConnection interface *****
	//
	//========================================================================
	/**
	* Class for interacting with the main interface of the service.
	*/
	private ServiceConnection playerConnection = new ServiceConnection() 
	{
		// Stores the bound service, refreshes the controls and reconciles playlists. An empty
		// service list receives this list; a service list that is the same list is adopted so both
		// sides share one instance; any other list is left alone. A pending auto-play request then
		// wins over the first-track flag.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) 
		{
			// The binder is cast to ServiceBinder, and the service comes from its serviceRef.
			audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
			serviceBound = true;
			refreshControls();

			// Blink the time view if the playlist is paused.
			if (audioService != null && isPlayingThisPlaylist())
			{
				if (audioService.getPlayerState() == AudioService.PlayerState.Paused)
					startBlink();
			}
			
			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
	            if (servicePlaylist == null || servicePlaylist.size() == 0)
	            {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setRestartPending(false);
	            }
	            else if (playlist.isSameAs(servicePlaylist))
	            {
	            	// Adopting the service's instance keeps its current index and player state
	            	// shared with the activity, and the adapter is pointed at it too.
	            	playlist = servicePlaylist;
					audioService.startIndex = 0;
					audioService.setRestartPending(false);
					
					AudioListAdapter listAdapter = (AudioListAdapter)recyclerView.getAdapter();
	            	if (listAdapter != null)
	            		listAdapter.setPlaylist(servicePlaylist);
	            }
	            
				// The request is cleared after use, so a later rebind in onStart does not restart
				// the same track.
				if (autoPlayTrack >= 0)
				{
					playIndex(autoPlayTrack);
					autoPlayTrack = -1;
					playFirstTrack = false;
				}
				else if (playFirstTrack)
				{
					playIndex(0);
					playFirstTrack = false;
				}
			}
			
			updateShuffleIcon( currentShuffleMode() );
	    	updateRepeatIcon( currentRepeatMode() );
		}

		// Only the bound flag is reset; the audioService field keeps its last reference.
		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			serviceBound = false;
		}
	};

	/**
	 * Connection for the cache service: on connect it stores the service, sets the cache data file
	 * and prefetches under the given tag. Disconnecting clears the bound flag and any pending
	 * task.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) 
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			String logTag = "Audio536280_cache.dat";
			audioCacheService.prefetch(logTag);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			cacheBound = false;
			pendingTask = null;
		}
	};

	/**
	 * Posted to the handler to close the progress dialog and report that track info could not be
	 * read. It drops its references after one run.
	 */
	private class ErrorInfoRunnable implements Runnable 
	{
		Audio536280 activity;
    	AudioItem item;

    	
    	public ErrorInfoRunnable(Audio536280 activity,
    									   AudioItem item)
    	{
    		this.activity = activity;
    		this.item = item;
    	}
    	
		@Override
		public void run() 
		{
			if (activity != null)
			{
				activity.removeDialog(DialogType.GETTING_TRACK_INFO);
				Toast.makeText( activity, 
								R.string.could_not_get_track_info, 
								Toast.LENGTH_LONG ).show();
			}

			activity = null;
			item = null;
		}
	}

	/**
	 * Posted to close the progress dialog when there was no item to fetch.
	 */
	private class ProgressCloseRunnable implements Runnable 
	{
		Audio536280 activity;
    	
    	public ProgressCloseRunnable(Audio536280 activity)
    	{
    		this.activity = activity;
    	}
    	
		@Override
		public void run() 
		{
			if (activity != null)
				activity.removeDialog(DialogType.GETTING_TRACK_INFO);

			activity = null;
		}
	}

	/**
	 * True while the info dialog should be on screen; saved and restored so that onPrepareDialog
	 * refills the dialog after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's description, reset to 0 for each newly shown track.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while a metadata fetch is pending; when restored, it makes the progress dialog
	 * start the fetch again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running metadata task, cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	MetadataTask metadataTask;
	/**
	 * The last stream URL whose status page did not parse; written from the download callback and
	 * saved with the instance state.
	 */
	volatile String lastBadStreamUrl;
	
	/**
	 * Whether the list comes through the manager's load and expand cycle rather than straight from
	 * resources.
	 */
	private boolean playlistExpandable;
	private boolean playFirstTrack;
	private boolean configChanging;
	
	protected RecyclerView recyclerView;
    /**
     * -1 means the app name id has not been fetched yet.
     */
    int appNameId = -1;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and null again if the item is
	 * removed.
	 */
	private MenuItem refreshItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	private LocalBroadcastManager localBroadcast;
	private View trackInfoView;
	/**
	 * Request codes 1 to 3 go through the runtime storage request and map to the ringtone,
	 * notification and alarm types.
	 */
	private static final int PERMISSIONS_REQUEST_RINGTONE = 1;
	private static final int PERMISSIONS_REQUEST_NOTIFICATION = 2;
	private static final int PERMISSIONS_REQUEST_ALARM = 3;
	/**
	 * Request code for the system write-settings screen, checked in onActivityResult.
	 */
	private static final int PERMISSIONS_REQUEST_WRITE_SETTINGS = 50;
	/**
	 * -1 in both fields means no sound request is pending.
	 */
	private int permissionRequest = -1;
	private int pendingPosition = -1;
	
	/**
	 * Ids for the managed dialogs passed to showDialog and removeDialog.
	 */
	private static class DialogType
	{
	    static final int TRACK_INFO = 2;
	    static final int GETTING_TRACK_INFO = 3;
	}
	
	// Context menu group ids used for the track list.
	private static class ContextMenuItem
	{
		static final int ACTION_RINGTONE = 1;
		static final int ACTION_NOTIFICATION = 2;
		static final int ACTION_ALARM = 3;
		static final int ACTION_SHARE = 4;
		static final int TRACK_INFO = 6;
		static final int ACTION_DOWNLOAD_AND_PLAY = 11;
		static final int ACTION_DOWNLOAD = 12;
		static final int ACTION_CANCEL_DOWNLOAD = 13;
		static final int ACTION_PLAY_PAUSE = 14;
		static final int ACTION_PLAY = 15;
		static final int ACTION_PAUSE = 16;
		static final int ACTION_STOP = 17;
		static final int ACTION_RESTART = 18;
		static final int ACTION_DELETE_FROM_CACHE = 19;
	}
	
	/**
	 * Created on the main thread with the activity, so runnables posted from background callbacks
	 * touch views there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Replaced by the manager's list on LOADED or EXPANDED and by the service's instance in
	 * onServiceConnected, so other code must not keep an older reference.
	 */
	private Playlist playlist;
	
	private PendingTask pendingTask;
	/**
	 * Track index requested by the starting intent; -1 means none, and both refreshList and
	 * onServiceConnected clear it after use.
	 */
	private int autoPlayTrack = -1;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private String statusText;
	
	private boolean cacheBound;
	private int toolbarColor;
	
	private CacheSyncTask cacheSyncTask;
	
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheService audioCacheService;
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;
	
	private int activeColor = 0xDFFFFFFF;		// White
	private int inactiveColor = 0xDFFFFFFF;		// White
	/**
	 * serviceBinding is set when a bind is issued and serviceBound when it connects; onStop clears
	 * both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * Switches for the context-menu entries; onContextItemSelected checks them again, so a
	 * disabled action does nothing even if chosen.
	 */
	private boolean ringtoneMenu = true;
	private boolean notificationMenu = true;
	private boolean alarmMenu = true;
	private boolean shareMenu = true;
	private boolean showShareAction = true;
	
	private static boolean enabled = true;
	/**
	 * Static, so all instances of this activity share one reachability helper.
	 */
	private static AndromoActivity.ParentReachability parentReachability 
            = new AndromoActivity.ParentReachability();
	/**
	 * Flips on each blinker run. Because it starts false, the first run hides the time view.
	 */
	private boolean blinkVisible = false;
	private int rotation = -1;

	// Toggles the current time view to make it blink.
	private Blinker blinker = new Blinker(new Runnable()
						   {
							@Override
							public void run() 
							{
								if (currentTimeView != null)
								{
									if (blinkVisible)
										currentTimeView.setVisibility(View.VISIBLE);
									else
										currentTimeView.setVisibility(View.INVISIBLE);
									blinkVisible = !blinkVisible;
								}
							}				
						   });

	// Updates the seek bar and current time once a second while playing.
    private Runnable progressUpdater = new Runnable()
	    {
    		@Override
    		public void run()
			{
    			// Reads the service position, shows it, and reposts itself a second later while
    			// audio keeps playing.
    			if (audioService != null)
    			{
					if (seekBar != null)
					{
						int seekPosition = audioService.getPosition();
						if (seekPosition != -1)
						{
							seekBar.setProgress(seekPosition);
							setCurrentTime( TimeFormat.format(seekPosition) );
						}
						else
						{
							seekBar.setProgress(seekPosition);
							setCurrentTime("0:00");
						}
						// The chain ends on its own once the service is no longer playing;
						// refreshControls starts it again on the next Playing state.
						if (audioService.isPlaying())
							seekBar.postDelayed(progressUpdater, 1000);
					}
    			}
	    	}
	    };
}
