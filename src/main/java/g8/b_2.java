package g8;

import f8.b0_2;
import f8.c1_2;

import y7.e_2;

public abstract class b_2 extends c1_2 implements b0_2 {

    private b_2() {
    }

    /**
     * The marker argument is ignored. It only exposes the private no-argument constructor.
     */
    public b_2(e_2 marker) {
        this();
    }
}
