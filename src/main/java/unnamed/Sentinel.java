package unnamed;

class Sentinel {

} /* class Sentinel */
