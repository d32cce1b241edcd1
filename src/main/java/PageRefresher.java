/**
 * Playing this animator first plays the base, then stops shared animator 21 if it is running.
 */
public final class PageRefresher extends Animator {
   public final void play(int value) {
      super.play(value);
      Animator anim;
      if((anim = RecordCache.getAnimators()[21]).running) {
         anim.stop();
      }

   }

   public final void stop() {
      super.stop();
   }
}
