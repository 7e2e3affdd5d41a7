/*
 * Fades a layer linearly from one alpha value to another over a time window. The same value is
 * written to the red, green, blue and alpha percents, so colour fades together with transparency.
 */
package com.lansosdk.box;

/**@ignore
 * 透明动画,在start开始,持续duration微秒, 从begin到end透明度的一个变化.
 *
 */
public class AlphaAnimation extends Animation {

    private long startTimeUS; //开始时间
    private long endTimeUS;//结束时间
    private float durationSec = 1.0f;
    private float alphaDelta;
    private float startAlpha;
    private float endAlpha;

    /**
     * 构造函数,从开始时间start,持续duration时间内,从begin透明度到end透明度的变化
     *@param start 微妙时间,动画开始的时间
     *@param duration 持续时间,单位微秒.
     *@param begin 透明度开始
     *@param end 透明度结束
     */
    public AlphaAnimation(long start, long duration, float begin, float end) {
        // A duration of 0 or less leaves every field at its default. The animation then acts only
        // from time 0 to 40,000 us, and sets alpha 0.
        if (duration > 0) {
            startTimeUS = start;
            endTimeUS = startTimeUS + duration;
            durationSec = (float) duration / 1000000.0f;
            alphaDelta = end - begin;
            startAlpha = begin;
            endAlpha = end;
        }
    }

    @Override
    public void run(Layer layer, long timeUs) {
        // The window reaches 40,000 us past the end, where the clamp below holds alpha at
        // endAlpha.
        if (timeUs < startTimeUS || timeUs > endTimeUS + 40000) {
            return;
        }
        if (layer == null) {
            return ;
        }

        if (visible) {
            layer.setVisibility(Layer.VISIBLE);
        }

        // With start 1,000,000, duration 2,000,000 and alpha 0 to 1, time 2,000,000 gives
        // 1,000,000/1,000,000/2*1+0 = 0.5. Past the end, the value is clamped to endAlpha in the
        // direction of change.
        float alpha = (timeUs - startTimeUS) / 1000000.0f / durationSec * alphaDelta + startAlpha;

        if (alphaDelta > 0) {
            if (alpha > endAlpha) {
                alpha = endAlpha;
            }
        }

        if (alphaDelta < 0) {
            if (alpha < endAlpha) {
                alpha = endAlpha;
            }
        }
        layer.setRedPercent(alpha);
        layer.setGreenPercent(alpha);
        layer.setBluePercent(alpha);
        layer.setAlphaPercent(alpha);
    }
}
