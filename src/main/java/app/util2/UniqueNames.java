/*
 * Appends or increments a numeric "_n" suffix so that a name can be made distinct.
 */
package app.util2;

import java.util.Random;

public abstract class UniqueNames {

    public static String incrementSuffix(String name) {
        int i_suffix = 0;
        String p = ".*_[\\d]*$";

        if (name.matches(p)) {
            String[] parts_tmp = name.split("_");

            // "copy_4" splits into two parts and becomes "copy_5". "a_b_4" has three parts, so its
            // suffix resets and it becomes "a_b_0". A plain "copy" becomes "copy_0".
            if (parts_tmp.length == 2) {
                try {
                    i_suffix = Integer.parseInt(parts_tmp[1]);
                    i_suffix++;
                } catch (NumberFormatException numberFormatException) {
                    i_suffix = new Random(1000).nextInt(5);
                }
            }
            name = name.replaceAll("_[\\d]*$", "_" + String.valueOf(i_suffix));
        } else {
            name = name + "_0";
        }

        return name;
    }

}
