package com.example.ysu.nyhome;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void notLoggedInOpensLogIn() {
        MainActivity main = open(MainActivity.class);
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    @Test
    public void bookAndLatticeCloseOnReturn() {
        BookActivity book = open(BookActivity.class);
        click(book, R.id.bookTopBarRetImageView);
        assertTrue(book.isFinishing());
        LatticeActivity lattice = open(LatticeActivity.class);
        click(lattice, R.id.latticeTopBarRetImageView);
        assertTrue(lattice.isFinishing());
    }
}
