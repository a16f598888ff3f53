/* Stand-in for the Migu billing SDK's native library libmg20pbase.so, which MiguApplication loads at
 * start: billing is a stand-in here, so the library holds nothing; the build compiles it for this
 * machine (x86 or Arm) into target/native, which the tests and the start put on java.library.path. */
