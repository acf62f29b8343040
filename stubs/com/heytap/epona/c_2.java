package com.heytap.epona;

// Stand-in for the epona IPC SDK's value-carrier interface; the tree's ValueBundle implements it
// and holds its values itself.
public interface c_2 {
}
