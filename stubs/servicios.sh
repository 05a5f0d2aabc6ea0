# Sourced by .ci/run and start.sh: starts the services stand-in (stubs/Servicios.java) on port 80
# of this machine unless something answers there already, and stops it when that script ends.
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
  java -Djava.awt.headless=true "$(dirname "${BASH_SOURCE[0]}")/Servicios.java" >/dev/null &
  servicios=$!
  trap 'kill $servicios; wait $servicios || true' EXIT
  for _ in $(seq 150); do
    (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
    sleep 0.2
  done
fi
