package server;

/** The backend replacement's parts; each registers its paths and file sources. */
final class Modules {
    static void install(BackendServer s) {
        Accounts.install(s);
        Coins.install(s);
        Vip.install(s);
        Content.install(s);
        Home.install(s);
        Games.install(s);
    }
}
