// Stand-in for a Play services library R class (obfuscated name).
package g2;

public class c_2 {
    public static int a;
}
