package au.com.ixmelix.android.triathlon.free.service.totalizer;

/**
 * The display mode being used.
 */
public enum DisplayMode {

    /**
     * BASIC and GRAPHIC are the only two modes; callers switching on this enum must handle both.
     */
    BASIC, 
    
    GRAPHIC;
    
}
