/*
 * Tracks two counters per ad unit: a session count held only in memory and a total count persisted
 * through AppUtils under a key made of a decoded prefix plus the unit id. The constructor loads
 * the stored total, recordImpression raises both counters and writes the total back, and
 * isLimited, isNearLimit and canShow compare them with maxima where a value of zero or less means
 * no cap. Subclasses supply isReady and show. recordImpression is protected, so only subclasses or
 * code in the package can count a showing.
 */
package app.ads;

import app.strings.StringDecoder;
import app.core.AppUtils;

import android.content.Context;
import android.util.Log;

/*
  Caps how often an ad unit may be shown: per session and in total (stored count).
*/
public abstract class FrequencyCapper {
    private final String    TAG                     = StringDecoder.xorToString(new byte[]{ },"");
    private static String   keyPrefix               = StringDecoder.xorToString(new byte[]{ },"");
    
    /**
     * The -1 default, or any value of zero or less, turns the cap off because the checks only run
     * when the maximum is above zero.
     */
    private int             maxStored               = -1;
    private int             maxShown                = -1;
    
    private int             shownCount              = 0;
    private int             storedCount             = 0;
    
    private String          unitId                  = "";
    private String          placement               = "";
    private Context         context;
    private AdListener listener;
    
    public FrequencyCapper(Context c, String unitId){
        context = c;
        this.unitId = unitId;
        // Loads the persisted total so the total cap holds across instances; 0 is passed as the
        // fallback value.
        storedCount = AppUtils.getInt(context, buildKey(), 0);
    }
    
    public void setListener(AdListener listener){
        
        this.listener = listener;
    }
    public AdListener getListener(){
        return listener;
    }
    
    public void setPlacement(String placement){
        this.placement = placement;
    }
    
    public String getPlacement(){
        return placement;
    }
    
    /**
     * Returns the same field as getListener.
     */
    public AdListener getCurrentListener() {
        return listener;
    }
    
    /**
     * Each unit id gets its own key, so two cappers built with the same unit id read and overwrite
     * the same stored total.
     */
    private String buildKey(){
        return ( keyPrefix + unitId );
    }
    
    private void saveCounts(){
        AppUtils.setInt(context, buildKey(), storedCount);
    }
    
    /**
    check if max has been reach
    **/
    public boolean isLimited(){
        boolean bLimitedShown = false;
        boolean bLimitedStored = false;
        
        // Example: maxShown 3 and shownCount 3 gives limited; shownCount 2 does not.
        if( maxShown > 0 ){
            if( shownCount >= maxShown ) bLimitedShown = true;
        }
        
        if( maxStored > 0 )
            if( storedCount >= maxStored ) bLimitedStored = true;
        
        boolean b = ( bLimitedShown || bLimitedStored  );
        
        // Logs the unit, the result and both counter/maximum pairs at verbose level on every call.
        Log.v( TAG,
                StringDecoder.xorToString(new byte[]{ },"") + unitId
                + StringDecoder.xorToString(new byte[]{ },"") + b
                + StringDecoder.xorToString(new byte[]{ },"") + shownCount
                + StringDecoder.xorToString(new byte[]{ },"") + maxShown
                + StringDecoder.xorToString(new byte[]{ },"") + storedCount
                + StringDecoder.xorToString(new byte[]{ },"") + maxStored
        );
        return b;
    }
    
    // true if one more showing would reach a limit
    public boolean isNearLimit(){
        boolean bLimitedShown = false;
        boolean bLimitedStored = false;
        
        if( maxShown > 0 ){
            // One below the maximum already counts, e.g. maxShown 3 with shownCount 2 gives true;
            // with maxShown 1 this is true even at 0.
            if( shownCount >= maxShown - 1 ) bLimitedShown = true;
        }
        
        if( maxStored > 0 )
            if( storedCount >= maxStored - 1 )
                bLimitedStored = true;
        
        boolean b = ( bLimitedShown || bLimitedStored );
        
        Log.v( TAG,
                unitId + StringDecoder.xorToString(new byte[]{ },"") + b
        );
        
        return b;
    }
    
    /**
     * Clears both counters and persists the zero total, unlike resetShown.
     */
    public void reset(){
        shownCount = 0;
        storedCount = 0;
        saveCounts();
    }
    
    /**
     * resets only the session count, the stored count stays
     */
    public void resetShown(){
        // No saveCounts call is needed because the session count is never persisted.
        shownCount = 0;
    }
    
    public void setMaxStored( int max ){
        this.maxStored = max;
    }
    
    public void setMaxShown( int max ){
        this.maxShown = max;
    }
    
    /**
     * Both counters rise together and the total is saved at once, so a crash after this call keeps
     * the impression counted.
     */
    protected void recordImpression(){
        shownCount += 1;
        storedCount += 1;
        saveCounts();
    }
        
    /** false if not ready, or limited*/
    public boolean canShow(){
        return isReady() && !isLimited();
    }
    
    public abstract boolean isReady();
    public abstract void show(String placement);
}
