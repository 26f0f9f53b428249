/*
 * Pause helpers: seconds and minutes convert to milliseconds, zero or negative values return at
 * once, and an interrupt ends the pause early without rethrowing.
 */
package com.pt.jpos;

public class Sleep {
    
    private static final int MILLISECONDS_PER_SECOND = 1000;
        
    public static void pauseMilliseconds( final long n ) {
        if ( n <= 0 ) {
            return;
        }
        
        try {
            Thread.sleep( n );
        } catch ( InterruptedException e ) {
            // swallow it
        }
    }
        
    public static void pauseSeconds( final long n ) {
        pauseMilliseconds( n * MILLISECONDS_PER_SECOND );
    }
        
    /**
     * pauseMinutes(2) becomes pauseSeconds(120), then 120000 ms.
     */
    public static void pauseMinutes( final long n ) {
        pauseSeconds( n * 60L );
    }
}
