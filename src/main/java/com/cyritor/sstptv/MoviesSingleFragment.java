/*
 * Shows the details of the single VOD title held by ChannelManager and plays it from a Play
 * button, with a PIN check for censored titles. onCreateView reads the channel once, fills the
 * text views, and loads its logo as both the header background and the poster. Play either asks
 * for a PIN through PinDialog, which later calls onApplyPin or onCancelPin, or starts playback
 * directly. Titles that use the custom protocol get a temporary URL from StalkerProtocol on a
 * worker thread (AsyncTuneRunnable), whose result reaches asyncTune on the UI thread. Other titles
 * go straight to PlayerActivity through openPlayer.
 */
package com.cyritor.sstptv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyritor.sstptv.Models.VodChannel;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MoviesSingleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoviesSingleFragment extends Fragment implements PinListener {
    /**
     * Keys for the two strings newInstance stores in the arguments bundle and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "MoviesSingleFragment";

    /**
     * Copied from the arguments in onCreate; they stay null when no arguments were set.
     */
    private String mParam1;
    private String mParam2;


    /**
     * Root view inflated in onCreateView; its context is used for the Picasso poster request.
     */
    View movieGridView;

    /**
     * Detail views bound by init; they must be bound before the poster load and the setText calls
     * in onCreateView.
     */
    TextView movieName ;
    ImageView poster ;
    TextView rating ;
    TextView age ;
    TextView ratingMpaa ;
    TextView genre ;
    TextView year ;
    TextView length ;
    TextView director ;
    TextView actors ;
    TextView description;

    /**
     * Channel reference read from ChannelManager when the view is created; null leaves the screen
     * unfilled and the Play button without a listener.
     */
    VodChannel vodChannel;

    /**
     * Header layout whose background comes from the channel logo, or from a plain color when there
     * is none.
     */
    RelativeLayout mainBack;
    Button playMovieButton;


    /**
     * Binds each detail field to its view in the inflated layout; onCreateView calls it after the
     * header and buttons are set up.
     */
    private void init(View view){
        movieName = view.findViewById(R.id.movie_name_is);
        poster = view.findViewById(R.id.poster);
        rating = view.findViewById(R.id.rating);
        age = view.findViewById(R.id.age);
        ratingMpaa = view.findViewById(R.id.mpaa);
        genre = view.findViewById(R.id.genre);
        year = view.findViewById(R.id.year);
        length = view.findViewById(R.id.length);
        director = view.findViewById(R.id.director);
        actors = view.findViewById(R.id.actors);
        description = view.findViewById(R.id.description);
    }


    public MoviesSingleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MoviesSingleFragment.
     */
    public static MoviesSingleFragment newInstance(String param1, String param2) {
        // Storing the values in a Bundle lets a fragment rebuilt through the empty constructor
        // still read them in onCreate.
        MoviesSingleFragment fragment = new MoviesSingleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Latest tune request, from a Play press or an accepted PIN; each new request cancels it first
     * so an older request still in its loop posts nothing.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Fetches a temporary playback URL on a worker thread, re-authenticating and retrying once on
     * a 403, and passes the result to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        String streamUrl;
        String cmd;
        /**
         * Volatile because Cancel runs on the UI thread while run checks the flag on the worker
         * thread.
         */
        volatile boolean canceled;
        Context context;
        VodChannel channel;

        public AsyncTuneRunnable(Context context, String cmd, VodChannel channel) {
            this.context=context;
            this.cmd=cmd;
            this.channel=channel;
        }

        public void Cancel() {
            canceled = true;
        }
        @Override
        public void run() {
            // Empty until createVodTmpUrl returns, so a loop that breaks early leaves asyncTune to
            // fall back to the channel's stream URL when no error is recorded.
            streamUrl = "";
            int retry_code = 0;
            int retry_cnt = 0;

            do {
                // A token is fetched when none is stored and again on every retry; it is saved in
                // StalkerThread for later requests to reuse.
                if (retry_code != 0 || StalkerThread.getAuth()==null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int rv = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // Profile result 2 with server credentials configured leads to a
                    // username/password login and a second profile fetch. A failed login, a
                    // nonzero second result, or any other nonzero first result breaks out without
                    // a URL.
                    if (rv==2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        rv = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (rv!=0)
                            break;
                    }
                    else if (rv!=0) {
                        break;
                    }
                }
                String fileName = "/media/" + channel.channelNumber() + ".mpg";
                String serie = channel.getSelectedSerie();
                if (!channel.streamUrl().startsWith("http://") && !channel.streamUrl().startsWith("https://") && !channel.streamUrl().startsWith("rtmp://") && !channel.streamUrl().startsWith("rtsp://")) {
                    fileName = channel.streamUrl();
                }
                streamUrl=StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), fileName, serie, "");

                // On a 403, re-authenticate and try once more
                retry_code = StalkerProtocol.getLastError();
                // Trace: first 403 sets retry_cnt 1 and retry_code 1, so the loop re-authenticates
                // and tries again; a second 403 sets retry_cnt 2 and retry_code 0 and the loop
                // ends. Every other code ends it straight away.
                if (retry_code == 403) {
                    retry_cnt++;
                    if (retry_cnt < 2)
                        retry_code = 1;
                    else
                        retry_code = 0;
                }
                else
                    retry_code = 0;
            } while (retry_code != 0 && !canceled);

            // A canceled run returns before posting, so it never opens the player.
            if (canceled)
                return;

            // context is the activity that started this run; once the fragment has left it, the
            // result is dropped.
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (isAdded())
                        asyncTune(channel, streamUrl);
                }
            });
        }
    }
    /**
     * Called on the UI thread with the worker's result. A nonzero last error shows an error dialog
     * and returns. Otherwise an empty or null URL falls back to the channel's stream URL, and the
     * player starts with request code 0.
     */
    public void asyncTune (VodChannel channel, String streamUrl ) {
        if (StalkerProtocol.getLastError()!=0) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Error");
            dialog.setMessage("Cannot Play at this time. please try later.");
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new  DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Dismissal here only logs.
            dialog.setOnDismissListener(new   DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "onDismiss: ");
                }
            });
            // Exceptions from show are swallowed, so the error may go unseen; the method returns
            // without playing either way.
            try{
                dialog.show();

            }catch (Exception e){

            }
            return;
        }
        if (streamUrl==null || streamUrl.isEmpty())
            streamUrl=channel.streamUrl();
        Log.d("Bala","go to player...");
        openPlayer(streamUrl, channel.getActors(), channel.logoUrl(), channel.channelName(), 0);
    }

    /**
     * Title waiting on a PIN: set when Play is pressed on a censored title, read by onApplyPin,
     * cleared by onCancelPin and after most onApplyPin outcomes.
     */
    VodChannel waitPinChannel;
    @Override
    public void onApplyPin(String pin) {
        // The PIN matches the parental password from StalkerProtocol case-insensitively; a wrong
        // PIN skips playback and only clears the pending title.
        if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
            if (waitPinChannel!=null) {
                if (waitPinChannel.useCustomProtocol()) {
                    String [] parts = waitPinChannel.streamUrl().split(" ");
                    // Kept in asyncTuneThread like a play press, so that only the latest request
                    // opens the player. The early return leaves waitPinChannel set until the next
                    // censored tap overwrites it.
                    if (asyncTuneThread != null)
                        asyncTuneThread.Cancel();
                    asyncTuneThread = new AsyncTuneRunnable(getActivity(), parts[parts.length-1],waitPinChannel);
                    new Thread(asyncTuneThread).start();
                    return;
                } else
                    openPlayer(waitPinChannel.streamUrl(), waitPinChannel.getActors(), waitPinChannel.logoUrl(), waitPinChannel.channelName(), 0);
            }
        }
        // Reached after a wrong PIN, an empty pending slot, or a direct openPlayer; each case
        // clears the pending title.
        waitPinChannel=null;
    }

    /**
     * Called when PIN entry is cancelled; dropping the pending title means nothing plays.
     */
    @Override
    public void onCancelPin() {
        waitPinChannel=null;
    }

    /**
     * Reads the two factory arguments when an arguments bundle exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * Styles the header from the logo, wires the finish and play buttons, and fills the detail
     * views. Header, init and poster steps each sit in their own try, so a failure only logs and
     * the rest still run.
     */
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        movieGridView = inflater.inflate(R.layout.fragment_movies_detail, container, false);
        View view = movieGridView;

        // Taken once here; later changes to ChannelManager's channel do not reach this screen.
        vodChannel = ChannelManager.getVodChannel();

        // A null channel throws on logoUrl and ends in the catch, which still applies the plain
        // background; an empty logo URL gets that color directly.
        try {
            mainBack = view.findViewById(R.id.top_relative_layout);
            if(vodChannel.logoUrl() != null){
                if(vodChannel.logoUrl().isEmpty()){
                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                }else {
                    // Glide decodes the logo into a custom target so the drawable is set as the
                    // layout background; the plain color covers the loading time and a failed
                    // load.
                    Glide.with(getActivity())
                            .load(vodChannel.logoUrl())
                            .override(3,5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                                }
                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                                }
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    mainBack.setBackground(resource);
                                }
                            });
                }
            }
        }catch (Exception e){
            // Same plain background color as the empty-logo case.
            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Finish closes the hosting activity, not just this fragment.
        Button finish = view.findViewById(R.id.finish_movie_button);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Bound before the null-channel return, but its click listener is only set when a channel
        // exists.
        playMovieButton = view.findViewById(R.id.play_movie_button);

        try{
            init(view);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The logo also fills the poster, with a placeholder until it loads; exceptions are only
        // logged.
        try {
            Picasso.with(movieGridView.getContext()).load( vodChannel.logoUrl() )
                    .placeholder(R.drawable.placefinal)
                    .into(poster);
        }catch (Exception e){
            e.printStackTrace();
        }

        // No channel, as when the screen is restored after the app was stopped, leaves it empty.
        if (vodChannel == null)
            return view;
        // Values are copied straight from the channel; age gets a "PG - " prefix, so age "16"
        // shows as "PG - 16".
        movieName.setText( vodChannel.channelName() );
        rating.setText( vodChannel.getRatingImdb() );
        age.setText( "PG - " + vodChannel.getAge() );
        ratingMpaa.setText( vodChannel.getRatingMpaa() );
        genre.setText( vodChannel.channelCategory() );
        year.setText( vodChannel.getYear() );
        length.setText(  vodChannel.getTime() );
        director.setText(  vodChannel.getDirector() );
        actors.setText(  vodChannel.getActors() );
        description.setText( vodChannel.channelDescription() );

        // Play chooses one of three paths: PIN check, background tune for custom-protocol titles,
        // or a direct player launch.
        playMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A censored title is parked in waitPinChannel until PinDialog reports back
                // through onApplyPin or onCancelPin.
                if (vodChannel.isCensored()) {
                    waitPinChannel=vodChannel;
                    new PinDialog(getActivity(), MoviesSingleFragment.this).show();
                } else {
                    // A new custom-protocol request cancels the previous one first, so an older
                    // request still in its loop posts nothing.
                    if (vodChannel.useCustomProtocol()) {
                        if (asyncTuneThread != null)
                            asyncTuneThread.Cancel();
                        // Unlike the PIN path, the full stream URL is passed as cmd rather than
                        // its last token.
                        asyncTuneThread = new AsyncTuneRunnable(getActivity(), vodChannel.streamUrl(), vodChannel);
                        new Thread(asyncTuneThread).start();
                    } else
                        openPlayer(vodChannel.streamUrl(), vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 200);
                }


            }
        });
        return view;
    }

    /**
     * A support-library fragment accepts only request codes that fit in 16 bits.
     */
    protected void openPlayer(String url, String description, String logo, String name,int requestCode) {
        // PlayerActivity receives url, description, logo and name as string extras; callers here
        // pass the actors as the description. Direct Play uses request code 200 and the other
        // paths use 0.
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", description);
        intent.putExtra("logo", logo);
        intent.putExtra("name", name);
        startActivityForResult(intent, requestCode);
    }

}
