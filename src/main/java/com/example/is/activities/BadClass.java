/*
 * A package-private class whose single private method prints one fixed line four times.
 */
package com.example.is.activities;

class BadClass {

    private void cccc() {
        System.out.println("ccccccccccccccccc");
        System.out.println("ccccccccccccccccc");
        System.out.println("ccccccccccccccccc");
        System.out.println("ccccccccccccccccc");
    }

}
