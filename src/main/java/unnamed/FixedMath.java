package unnamed;

// 16.16 fixed-point helpers; results are shifted back to whole numbers.
public final class FixedMath {
   /**
    * Shift binds weaker than + and *, so this is ((base<<16) + (value<<16)*factor) >> 16. Example:
    * base 2, value 3, factor 1 gives 5; (value<<16)*factor overflows for big factors.
    */
   public static final int mulAddFixed(int base, int value, int factor) {
      return (base << 16) + (value << 16) * factor >> 16;
   }

   public static final int addFixed(int base, int value) {
      return (base << 16) + (value << 16) >> 16;
   }
}
