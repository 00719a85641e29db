// Stand-in for the percent-smooth-handler library (not served by the registries here): a view whose
// progress is a percent from 0 to 1.
package cn.dreamtobe.percentsmoothhandler;

public interface ISmoothTarget {

    float getPercent();

    void setPercent(float percent);

    void setSmoothPercent(float percent);

    void setSmoothPercent(float percent, long duration);
}
