package unnamed;

import java.util.Random;

public final class MathUtil
{
    /**
     * Integer math helpers for game logic: random numbers from one shared Random, a cheap distance
     * estimate, and trigonometry by table lookup with values scaled by 1000. offsetX and offsetY
     * fold an angle into 0 to 90 degrees and read sinTable, rounding the product back to whole
     * units. angleBetween works the other way: it scales the slope and scans tanTable through
     * findTanIndex. Angles are whole degrees with y growing downward, so 90 points up the screen.
     */
    public static 
    int randomInRange(int min, int max){
        // nextInt() % span lies strictly between -span and span, so its absolute value runs from 0
        // to span - 1. Example: min 3, max 7 and nextInt -12 give span 5, offset 2, result 5. If
        // span overflows to 0 the modulo throws and -1 is returned.
        try{
            if(max == min) return min;
            if(max < min) { int swap = min;min = max;max = swap;}
            int span = max - min + 1;
            int offset = Math.abs((random.nextInt()) % span);
            return offset + min;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static 
    int randomBelow(int n){
        // With n of 0 the bounds become 0 and -1, get swapped, and the result is -1 or 0.
        return randomInRange(0,n-1);
    }

    // Returns true with probability nPercent%
    public static 
    boolean rollPercent(int nPercent) {
        boolean passed = false;
        // randomBelow(100) gives 0 to 99, so nPercent 0 never passes and 100 or more always
        // passes.
        if((randomBelow(100)) < nPercent){
            passed = true;
        }
        return passed;
    }

    public static 
    int absValue(int value){
        if(value < 0) value = -value;
        return value;
    }

    public static
    int divide(int x, int y){
        return x / y;
    }

    public static
    int mod(int x, int y){
        return x % y;
    }

    public static 
    int distance(int x1, int y1, int x2, int y2) {
        // Longer side plus 3/8 of the shorter one, since the shifts remove 5/8 of the shorter side
        // from the sum. Example: (0,0) to (3,4) gives 7 - 1 - 0 + 0 = 6, where the true distance
        // is 5.
        int lx = Math.abs(x2 - x1);
        int ly = Math.abs(y2 - y1);
        int lmin = Math.min(lx, ly);
        return lx + ly - (lmin >> 1) - (lmin >> 2) + (lmin >> 3);
    }

    /**
     * return the horizontal offset
     * angle: in degrees
     * radius: 0-big , the distance
     */
    public static 
    int offsetX(int angle, int radius) {
        int result;
        int rounding = 500;

        // Adding 360 before the modulo covers angles down to -360. Below that, the index leaves
        // the table.
        if(radius == 0) return 0;

        result = ((angle + 360) % 360);
        if(result <= 90) {  // 0 <= x <= 90 
           // sinTable[90 - a] is cos a times 1000, and adding 500 rounds to the nearest unit.
           // Example: angle 60 and radius 100 give (50000 + 500) / 1000 = 50.
           result = divide(( radius *sinTable[90-result]  + rounding ) , 1000);     
        } 
        else if (result <= 180) { //90 <x <= 180 
           result = 180 - result;
           result = -divide(( radius *sinTable[90-result]  + rounding ) , 1000); 
        } 
        else if (result <= 270) { //180< x <= 270 
           result -= 180;
           result = -divide(( radius*sinTable[90-result]  + rounding) , 1000);   

        } 
        else { //270< x <= 360 
           result = 360 - result;     
           result = divide(( radius * sinTable[90-result]  + rounding) , 1000);   

        }       

        return result; 

    }

    /**
     * return the vertical offset
     * @param angle angle in degrees
     * @param radius distance
     * @return
     */
    public static 
    int offsetY( int angle,int radius ){
        int result;
        int rounding = 500;    

        if(radius == 0) return 0;

        result = ((angle + 360) % 360);
        if(result <= 90) {
           // The result is negated between 0 and 180 degrees because screen y grows downward.
           // Example: angle 90 and radius 10 give -(10000 + 500) / 1000 = -10, since division
           // truncates toward zero.
           result = divide(( - ( radius *sinTable[result]  + rounding )) , 1000);   
        } 
        else if (result <= 180) {
        result = 180 - result; 
           result = divide(( - ( radius *sinTable[result]  + rounding )) , 1000); 
        } 
        else if (result <= 270) {
           result -= 180;  
           result = divide(( radius *sinTable[result]  + rounding ) , 1000);    

        } 
        else {
           result = 360 - result;  
           result = divide(( radius *sinTable[result]  + rounding ) , 1000);     
        }       
        return result; 
    }

    // index of the tangent table interval containing value (scaled by 1000)
    private static 
    int findTanIndex(int value){

        // Linear scan for tanTable[j] <= value < tanTable[j+1], which gives the whole degree whose
        // tangent is at or below value.
        for (int j=0; j < tanTable.length - 1; j++) {
            if ((value >= tanTable[j]) && (value < tanTable[j+1])) {
                return j;
            }      
        }

        // Reached for values at or above tanTable[89], and for negative values. Because the last
        // entry is 0, no interval matches them and they get the last index.
        return tanTable.length-1;

    }

    /**
     * Angle in degrees from (x1,y1) to (x2,y2), looked up in the tangent table.
     */
    public static 
    int angleBetween(int x1,int y1,int x2,int y2){
        int scale = 1000;  //精度

        int lx = x2 - x1; 
        int ly = y2 - y1; 
        int angle = 0;
 
        if(lx > 0) {
            if(ly < 0) {
               // The slope is |ly|/lx scaled by 1000, matching the scale of tanTable. A very large
               // ly can overflow scale*ly.
               angle = divide( - (scale * ly), lx);
               angle = findTanIndex(angle);
            } 
            else if (ly > 0) {
               angle = divide( (scale * ly), lx);    
               // A slope below tanTable[1] gives index 0, so the result is 360 rather than 0.
               angle  = 360 - findTanIndex(angle);
            } 
            else if (ly == 0){
                angle = 0;
            }
        } 
        else if(lx == 0) { //y axis
            // Identical points also land here and give 270.
            if(ly >= 0) {
                angle = 270;    
            
            }
            else {
                angle = 90;    
            }
        }
        else {  //lx < 0
            if(ly < 0) {
                angle = divide( (scale * ly), lx);    
                angle  = 180 - findTanIndex(angle);
            } 
            else if (ly > 0) {
                angle = divide( - (scale * ly), lx);    
                 angle  = 180 + findTanIndex(angle);
            } 
            else if (ly == 0){
                angle = 180;
            }
        }
        return angle;
    } 

    /**
     * The one generator behind randomInRange and the helpers built on it.
     */
    private static Random random = new Random();

    /**
     * Sine of each whole degree from 0 to 90, times 1000. offsetX reads it at 90 - a to get the
     * cosine.
     */
    public static final  
    int sinTable[]={0, 17 ,35 ,52 ,70 ,87 ,105 ,122 ,139 ,156 ,174 ,191 ,208 ,225 ,242 ,259 ,276 ,292 ,309 ,326 ,342 ,358 ,375 ,391 ,407 ,423 ,438 ,454 ,469 ,485 ,500 ,515 ,530 ,545 ,559 ,574 ,588 ,602 ,616 ,629 ,643 ,656 ,669 ,682 ,695 ,707 ,719 ,731 ,743 ,755 ,766 ,777 ,788 ,799 ,809 ,819 ,829 ,839 ,848 ,857 ,866 ,875 ,883 ,891 ,899 ,906 ,914 ,921 ,927 ,934 ,940 ,946 ,951 ,956 ,961 ,966 ,970 ,974 ,978 ,982 ,985 ,988 ,990 ,993 ,995 ,996 ,998 ,999 ,999 ,1000 ,1000};

    //0 1 2 .... 　89 ， 最后一个值无意义，
    public static final  
    int tanTable[]={0, 17 ,35 ,52 ,70 ,87 ,105 ,123 ,141 ,158 ,176 ,194 ,213 ,231 ,249 ,268 ,287 ,306 ,325 ,344 ,364 ,384 ,404 ,424 ,445 ,466 ,488 ,510 ,532 ,554 ,577 ,601 ,625 ,649 ,675 ,700 ,727 ,754 ,781 ,810 ,839 ,869 ,900 ,933 ,966 ,1000 ,1036 ,1072 ,1111 ,1150 ,1192 ,1235 ,1280 ,1327 ,1376 ,1428 ,1483 ,1540 ,1600 ,1664 ,1732 ,1804 ,1881 ,1963 ,2050 ,2145 ,2246 ,2356 ,2475 ,2605 ,2747 ,2904 ,3078 ,3271 ,3487 ,3732 ,4011 ,4331 ,4705 ,5145 ,5671 ,6314 ,7115 ,8144 ,9514 ,11430 ,14301 ,19081 ,28636 ,57289 ,0};

}
