/*
 * Wraps the Supersonic offerwall SDK as a virtual currency backend. It reads settings from a
 * string map at construction, initializes the offerwall in init, shows it on request, and reports
 * credits and wall closure to VirtualCurrencyManager. Offer requests made before initialization
 * ends are held in mHasPendingRequest; onOfferwallInitSuccess replays them, and
 * onOfferwallInitFail answers them with a close event. Credits take one of two paths chosen by
 * mUseLocalCallbacks: client side, through onOfferwallAdCredited and a Handler polling
 * getOfferwallCredits with growing delays, or server side, through SupersonicManager calling
 * onReceivedCurrency. init must run before the other methods, since it creates the Handler and
 * agent they use.
 */
package com.hg.framework;

import android.os.Handler;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves at once as the backend, the SDK's offerwall listener, an activity lifecycle listener and
 * a currency update listener; init registers it in each role that applies, and dispose unregisters
 * it.
 */
public class VirtualCurrencyBackendSupersonic implements VirtualCurrencyBackend,
                                                         OfferwallListener,
                                                         IActivityLifecycleListener,
                                                         SupersonicCurrencyUpdateListener {

  /**
   * Keys looked up in the backendData map given to the constructor. The identifier is always
   * required, the name is required unless local callbacks are on, and the three boolean flags
   * default to false.
   */
  private static final String BACKEND_KEY_APPLICATION_IDENTIFIER =
      "supersonic.application.identifier";

  private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS =
      "supersonic.debug.logs";

  private static final String BACKEND_KEY_APPLICATION_NAME = 
      "supersonic.application.name";

  private static final String BACKEND_KEY_USE_LOCAL_CALLBACKS = 
      "supersonic.use.local.callbacks";
  
  private static final String BACKEND_KEY_ENABLE_TESTMODE =
    "supersonic.debug.testmode";
  
  /**
   * Poll delays in seconds for client-side credit checks, indexed by mTimerIndex; each credited or
   * failed check moves one step on and stops at the last entry, so checks run after 1, 10, 30, 60
   * and 120 seconds, then every 300 seconds.
   */
  private static final int[] sTimerData =  {   1,
                                              10,
                                              30,
                                              60,
                                             120,
                                             300};
  
  /**
   * Set just before showOfferwall; whichever of onOfferwallClosed or onResume sees it first clears
   * it, so each showing gets one close event and one currency check.
   */
  private boolean mOfferWallIsVisible;
  /**
   * Complete means the SDK has answered the latest initOfferwall call, or init threw;
   * requestOffers clears it again when it retries a failed init.
   */
  private boolean mOfferwallInitComplete;
  /**
   * Meaningful only while mOfferwallInitComplete is true; it tells whether the last init answer
   * was a success.
   */
  private boolean mOfferwallInitSuccess;
  
  private Supersonic mAdsAgent;
  /**
   * Marks an offer request that came in before initialization ended; the two init callbacks
   * consume and clear it.
   */
  private boolean mHasPendingRequest;
  /**
   * Position in sTimerData for the next poll; requestCurrencyUpdate resets it to 0.
   */
  private int mTimerIndex = 0;
  
  /**
   * Created in init, so it is bound to the looper of the thread that ran init;
   * scheduleCurrencyUpdate posts mCurrencyRunner to it.
   */
  private Handler mCurrencyHandler;
  private Runnable mCurrencyRunner = new Runnable() {
    
    @Override
    public void run() {
      // Once dispose or a failed init has cleared the agent, a poll still queued does nothing; the
      // next poll is scheduled from onOfferwallAdCredited or onGetOfferwallCreditsFail, not here.
      if ( mAdsAgent != null ) {
        mAdsAgent.getOfferwallCredits();
      }
    }
  };
  
  private final String mModuleIdentifier;
  private final boolean mEnableDebugLogs;
  private final String mApplicationIdentifier;
  private final String mApplicationName;
  private final boolean mUseLocalCallbacks;
  private final boolean mEnableTestMode;
  
  /**
   * Reads every setting with its default and then validates it, throwing IllegalArgumentException
   * after logging. The check also calls getUserIdentifier, so in test mode the fixed test user
   * always passes the user check.
   */
  public VirtualCurrencyBackendSupersonic( String moduleIdentifier, HashMap<String, String> backendData ) {
    mModuleIdentifier = moduleIdentifier;
    mEnableDebugLogs = FrameworkWrapper.getBooleanProperty( BACKEND_KEY_ENABLE_DEBUG_LOGS,
                                                            backendData,
                                                            false );
    mApplicationIdentifier = FrameworkWrapper.getStringProperty( BACKEND_KEY_APPLICATION_IDENTIFIER,
                                                                 backendData,
                                                                 null );
    mApplicationName = FrameworkWrapper.getStringProperty( BACKEND_KEY_APPLICATION_NAME,
                                                           backendData,
                                                           null );
    mUseLocalCallbacks = FrameworkWrapper.getBooleanProperty( BACKEND_KEY_USE_LOCAL_CALLBACKS,
                                                              backendData,
                                                              false );                                                           
    mEnableTestMode = FrameworkWrapper.getBooleanProperty( BACKEND_KEY_ENABLE_TESTMODE,
                                                           backendData,
                                                           false );
    // The constructor throws when any one setting is missing; the log names each missing one.
    if ( mApplicationIdentifier == null || mApplicationIdentifier.length() == 0 || ( !mUseLocalCallbacks && mApplicationName == null ) || getUserIdentifier().length() == 0 ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): ctor()" )
               .append( '\n' );
      logBuffer.append( "    ERROR creating the plugin" );
      if ( mApplicationIdentifier == null || mApplicationIdentifier.length() == 0 ) {
        logBuffer.append( '\n' )
                 .append( "    Missing application identifier, use " )
                 .append( BACKEND_KEY_APPLICATION_IDENTIFIER )
                 .append( " to specifiy a correct identifier" );
      }
      if ( !mUseLocalCallbacks && mApplicationName == null ) {
        logBuffer.append( '\n' )
                 .append( "    Missing application name, use " )
                 .append( BACKEND_KEY_APPLICATION_NAME )
                 .append( " to specifiy a correct identifier"  );
      }
      if ( getUserIdentifier().length() == 0 ) {
        logBuffer.append( '\n' )
                 .append( "    Missing user identifier, there was an error creating or retrieving the user identifier" );
      }
      FrameworkWrapper.logError( logBuffer.toString() );
      throw new IllegalArgumentException( "Failed to create VirtualCurrencyBackend-Supersonic module: " + mModuleIdentifier );
    }
  }

  @Override
  public void init() {
    // Resets all state so that init always starts from scratch.
    mOfferWallIsVisible = false;
    mOfferwallInitComplete = false;
    mOfferwallInitSuccess = false;
    mHasPendingRequest = false;
    mCurrencyHandler = new Handler();
    try {
      // Every step that can throw sits in this try, so a failure leaves the backend running with
      // no agent instead of propagating.
      mAdsAgent = SupersonicManager.sharedInstance().createPublisher();
      PluginRegistry.registerActivityLifecycleListener( this );
      // With client-side callbacks, credits reach onOfferwallAdCredited; otherwise this object is
      // registered to receive server-side credits through onReceivedCurrency.
      if ( mUseLocalCallbacks ) {
        SupersonicConfig.getConfigObj().setClientSideCallbacks( true );
      } else {
        SupersonicManager.sharedInstance().registerCurrencyUpdateListener( this );
      }
      // Test mode asks for demo campaigns through a custom offerwall parameter; getUserIdentifier
      // also returns a fixed user in this mode.
      if (mEnableTestMode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("demoCampaigns", "1");
        SupersonicConfig.getConfigObj().setOfferwallCustomParams(params);
      }
      if ( mEnableDebugLogs ) {
        SupersonicManager.sharedInstance().enableDebugLogs();
      }
      // The listener is set before initOfferwall so that the init result callbacks reach this
      // object.
      mAdsAgent.setOfferwallListener( this );
      mAdsAgent.initOfferwall( FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier() );
    } catch ( Exception e ) {
      FrameworkWrapper.logError( "VirtualCurrencyBackendSupersonic: init failed: " + e.getMessage() );
      // Hands back the publisher obtained above before dropping the agent reference.
      SupersonicManager.sharedInstance().releasePublisher();
      mAdsAgent = null;
      // init has ended: offer requests now get a close event instead of waiting for a callback
      mOfferwallInitComplete = true;
    }
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): init()" )
               .append( '\n' );
      logBuffer.append( "    Application ID: " )
               .append( mApplicationIdentifier )
               .append( '\n' );
      logBuffer.append( "    Application Name: " )
               .append( mApplicationName )
               .append( '\n' );
      logBuffer.append( "    Use local callbacks: " )
               .append( mUseLocalCallbacks ? "Yes" : "No" )
               .append( '\n' );
      logBuffer.append( "    User ID: " )
               .append( getUserIdentifier() )
               .append( '\n' );
      logBuffer.append( "    TestMode: " )
               .append( mEnableTestMode )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
  }

  @Override
  public void dispose() {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): dispose()" )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    // Tears down only when init produced an agent; a failed init has already released the
    // publisher and cleared the agent, so this guard keeps it from being released twice.
    if ( mAdsAgent != null ) {
      SupersonicManager.sharedInstance().releasePublisher();
      PluginRegistry.unregisterActivityLifecycleListener( this );
      SupersonicManager.sharedInstance().unregisterCurrencyUpdateListener( this );
      mAdsAgent = null;
    }
  }

  @Override
  public void requestOffers() {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): requestOffers()" )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    // Three outcomes. Before init ends, the request is parked. With no agent, the caller gets a
    // close event at once. After a failed init, the init is retried and the request parked again,
    // to be shown or closed by the next init callback.
    if ( !mOfferwallInitComplete ) {
      mHasPendingRequest = true;
    } else {
      if ( mAdsAgent == null ) {
        VirtualCurrencyManager.fireOnOfferwallClosed( mModuleIdentifier );
      } else {
        if ( !mOfferwallInitSuccess ) {
          // Clearing complete makes further requests park until the retried init answers.
          mOfferwallInitComplete = false;
          mHasPendingRequest = true;
          mAdsAgent.initOfferwall( FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier() );
         } else {
          // Marked visible before showing, so that onOfferwallClosed or onResume can later report
          // the close.
          mOfferWallIsVisible = true;
          mAdsAgent.showOfferwall();
         }
      }
    }
  }
  
  @Override
  public void requestCurrencyUpdate() {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): requestCurrencyUpdate()" )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    // Does nothing until the offerwall has initialized successfully.
    if ( mAdsAgent != null && 
         mOfferwallInitComplete &&
         mOfferwallInitSuccess ) {
      if ( mUseLocalCallbacks ) {
        // Restarts the back-off, so the first poll runs after 1 second.
        mTimerIndex = 0;
        scheduleCurrencyUpdate( false );
      } else {
        // Server callback credits only
        
        // Get new credits
        SupersonicManager.sharedInstance().requestCurrencyUpdate();
      }
    }
  }
  
  /**
   * Example: with mTimerIndex at 4, passing true moves it to 5 and the poll runs after 300000 ms;
   * later calls stay at 5 because 5 equals sTimerData.length - 1. Passing false keeps the current
   * index.
   */
  private void scheduleCurrencyUpdate( boolean increaseCounter ) {
    if ( increaseCounter && mTimerIndex < sTimerData.length - 1 ) {
      mTimerIndex++;
    }
    // The delays in sTimerData are in seconds, we need to convert that to milliseconds; the new
    // poll takes the place of a pending one
    mCurrencyHandler.removeCallbacks( mCurrencyRunner );
    mCurrencyHandler.postDelayed( mCurrencyRunner, 1000 * sTimerData[mTimerIndex] );
  }

  @Override
  public String getUserIdentifier() {
    if ( mEnableDebugLogs ) {
      if ( !FrameworkWrapper.isRunningOnMainThread() ) {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
                 .append( mModuleIdentifier )
                 .append( "): getUserIdentifier()" )
                 .append( '\n' );
        logBuffer.append( "    WARNING: Method should be called on the main UI thread" );
        FrameworkWrapper.logWarning( logBuffer.toString() );
      }
    }
    return mEnableTestMode ? "SampleStudio" : FrameworkWrapper.getUniqueInstallationID();
  }
  
  @Override
  public String getApplicationName() {
    if ( mEnableDebugLogs ) {
      if ( !FrameworkWrapper.isRunningOnMainThread() ) {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
                 .append( mModuleIdentifier )
                 .append( "): getApplicationName()" )
                 .append( '\n' );
        logBuffer.append( "    WARNING: Method should be called on the main UI thread" );
        FrameworkWrapper.logWarning( logBuffer.toString() );
      }
    }
    return mApplicationName;
  }

  @Override
  public void onReceivedCurrency( int amount ) {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onReceivedCurrency()" )
               .append( '\n' );
      logBuffer.append( "    Amount: " )
               .append( amount )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    if ( amount > 0 ) {
      VirtualCurrencyManager.fireOnCurrencyUpdate( mModuleIdentifier, amount );
    }
  }

  
  /**
   * Lifecycle events this backend does not need are left empty.
   */
  @Override
  public void onCreate() {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onRestart() {
  }

  /**
   * Forwards resume to the SDK and treats a return to the activity while the wall is marked
   * visible as the wall closing; clearing the flag first keeps onOfferwallClosed from sending a
   * second close event.
   */
  @Override
  public void onResume() {
    if ( mAdsAgent != null ) {
      mAdsAgent.onResume(FrameworkWrapper.getActivity());
    }
    if ( mOfferWallIsVisible ) {
      mOfferWallIsVisible = false;
      VirtualCurrencyManager.fireOnOfferwallClosed( mModuleIdentifier );
      requestCurrencyUpdate();
    }
  }

  @Override
  public void onPause() {
    // Forwards pause to the SDK only while an agent exists.
    if ( mAdsAgent != null ) {
      mAdsAgent.onPause(FrameworkWrapper.getActivity());
    }
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onOfferwallInitSuccess() {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onOfferwallInitSuccess()" )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    // Marks init done before replaying the request, so requestOffers takes the show path instead
    // of parking again.
    mOfferwallInitComplete = true;
    mOfferwallInitSuccess = true;
    if ( mHasPendingRequest ) {
      mHasPendingRequest = false;
      requestOffers();
    }
  }

  @Override
  public void onOfferwallInitFail( SupersonicError se ) {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onOfferwallInitFail()" );
      if ( se != null ) {
        logBuffer.append( '\n' )
                 .append( "    Error Code: " )
                 .append( se.getErrorCode() );
        logBuffer.append( '\n' )
                 .append( "    Error Message: " )
                 .append( se.getErrorMessage() );
      }
      logBuffer.append( '\n' )
               .append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    // A parked request cannot be shown, so its caller gets a close event; later requestOffers
    // calls retry the init.
    mOfferwallInitComplete = true;
    mOfferwallInitSuccess = false;
    if ( mHasPendingRequest ) {
      mHasPendingRequest = false;
      VirtualCurrencyManager.fireOnOfferwallClosed( mModuleIdentifier );
    }
  }

  @Override
  public void onOfferwallOpened() {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onOfferwallOpened()" )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
  }

  /**
   * Only logs the failure; mOfferWallIsVisible stays set, so the close is reported on the next
   * onResume or onOfferwallClosed.
   */
  @Override
  public void onOfferwallShowFail( SupersonicError se ) {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onOfferwallShowFail()" );
      if ( se != null ) {
        logBuffer.append( '\n' )
                 .append( "    Error Code: " )
                 .append( se.getErrorCode() );
        logBuffer.append( '\n' )
                 .append( "    Error Message: " )
                 .append( se.getErrorMessage() );
      }
      logBuffer.append( '\n' )
               .append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
  }

  /**
   * Client-side path: each credit answer pushes the next poll one step further along sTimerData
   * and forwards positive credits. It returns true only in local-callback mode.
   */
  @Override
  public boolean onOfferwallAdCredited( int credits,
                                        int totalCredits,
                                        boolean totalCreditsFlag ) {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onOfferwallAdCredited()" )
               .append( '\n' );
      logBuffer.append( "    Credits: " )
               .append( credits )
               .append( '\n' );
      logBuffer.append( "    TotalCredits: " )
               .append( totalCredits )
               .append( '\n' );
      logBuffer.append( "    TotalCreditsFlag: " )
               .append( totalCreditsFlag )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    if ( mUseLocalCallbacks ) {      
      scheduleCurrencyUpdate( true );
      if ( credits > 0 ) {
        VirtualCurrencyManager.fireOnCurrencyUpdate( mModuleIdentifier, credits );
      }
      return true;
    } else {      
      // Server callback credits only
      return false;
    }
  }

  /**
   * A failed poll also backs off one step, so polling continues at growing intervals up to the
   * last delay.
   */
  @Override
  public void onGetOfferwallCreditsFail( SupersonicError se ) {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onGetOfferwallCreditsFail()" );
      if ( se != null ) {
        logBuffer.append( '\n' )
                 .append( "    Error Code: " )
                 .append( se.getErrorCode() );
        logBuffer.append( '\n' )
                 .append( "    Error Message: " )
                 .append( se.getErrorMessage() );
      }
      logBuffer.append( '\n' )
               .append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    if ( mUseLocalCallbacks ) {
      scheduleCurrencyUpdate( true );
    }
  }

  @Override
  public void onOfferwallClosed() {
    if ( mEnableDebugLogs ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "VirtualCurrencyBackendSupersonic(" )
               .append( mModuleIdentifier )
               .append( "): onOfferwallClosed()" )
               .append( '\n' );
      logBuffer.append( "    Thread: " )
               .append( FrameworkWrapper.getThreadInfo() );
      FrameworkWrapper.logDebug( logBuffer.toString() );
    }
    // Guarded by the flag, so only one of this method and onResume reports a given close and
    // starts a currency check.
    if ( mOfferWallIsVisible ) {
      mOfferWallIsVisible = false;
      VirtualCurrencyManager.fireOnOfferwallClosed( mModuleIdentifier );
      requestCurrencyUpdate();
    }
  }

}
